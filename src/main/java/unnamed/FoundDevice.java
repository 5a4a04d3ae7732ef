/*
 * Plain holder for one discovered device's name, address and class fields.
 */
package unnamed;

public final class FoundDevice {
    public String friendlyName;
    public String address;
    public int majorClass;
    public int minorClass;
    public int serviceClasses;
}
