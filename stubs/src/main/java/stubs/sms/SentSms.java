// Stand-in for the SMS network (JSR-120 WMA), not a real API: every text "sent" through an
// sms:// MessageConnection is kept here (SentSms.all(), for tests) and appended as one line
// "number<TAB>port<TAB>text" (text with \ \t \n \r escaped) to the file named by the system
// property qualaza.sms.log (default target/sms.log).
package stubs.sms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public final class SentSms {
    public static final String LOG_PROPERTY = "qualaza.sms.log";
    private static final List<SentSms> SENT = new ArrayList<SentSms>();

    public final String number;
    public final String port;
    public final String text;

    public SentSms(String number, String port, String text) {
        this.number = number;
        this.port = port;
        this.text = text;
    }

    public static List<SentSms> all() {
        synchronized (SENT) { return new ArrayList<SentSms>(SENT); }
    }

    static void record(SentSms sms) throws IOException {
        synchronized (SENT) {
            SENT.add(sms);
            File file = new File(System.getProperty(LOG_PROPERTY, "target/sms.log"));
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null)
                dir.mkdirs();
            Writer w = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                w.write(sms.toString() + "\n");
            } finally {
                w.close();
            }
        }
    }

    public String toString() {
        return number + "\t" + port + "\t" + text.replace("\\", "\\\\").replace("\t", "\\t")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
