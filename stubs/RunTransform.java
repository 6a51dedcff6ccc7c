// Stands in for the host program that loads the generated transform: it runs the transform on each XML file named.
import com.contivo.mixedruntime.common.Context;
import com.contivo.mixedruntime.model.XmlOutput;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.List;

public class RunTransform {
    public static void main(String[] args) {
        System.exit(run(args, System.out, System.err) ? 0 : 1);
    }

    /**
     * Writes each file's target document to out once the document is done, then the context's
     * messages to err. A file that fails has its error on err, and the run goes on to the next.
     * Returns whether every file passed.
     */
    public static boolean run(String[] files, PrintStream out, PrintStream err) {
        boolean passed = true;
        In_Transform_CallJavaSample0 input = null;
        for (String file : files) {
            Context context = new Context();
            try (InputStream stream = new FileInputStream(file)) {
                if (input == null) {
                    input = new In_Transform_CallJavaSample0(stream, 0, false);
                } else {
                    input.setSource(stream);
                    input.reset(0);
                }
                Transform_CallJavaSample transform = new Transform_CallJavaSample();
                String encoding = (String) ((List<?>) transform.getProperty("targetEncodings")).get(0);
                ByteArrayOutputStream document = new ByteArrayOutputStream();
                transform.initializeTransform(context, input);
                try {
                    Out_Transform_CallJavaSample0.run(new XmlOutput(document, encoding), transform, transform.getDataMap(), context);
                } finally {
                    // The stream stays open, and the input unused, until the parse is done with them.
                    while (!input.isFinished()) {
                        Thread.sleep(10);
                    }
                }
                if (context.isTerminated()) {
                    throw context.getTerminator();
                }
                document.writeTo(out);
                out.flush();
            } catch (Exception e) {
                err.println(file + ": " + e);
                passed = false;
            }
            for (Context.Message message : context.getMessages()) {
                err.println(message);
            }
        }
        return passed;
    }
}
