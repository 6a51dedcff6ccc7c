/*
 * Each test writes its documents into a fresh folder, runs them through RunTransform.run with out
 * and err captured in byte buffers, and checks three things: whether the run passed, the exact
 * target text, and the messages on err. The expected target is built by target(), so most tests
 * differ only in the FieldOne element they expect. Messages on err follow
 * Context.Message.toString, which is "tag xpath: text", with tag 10 for an error.
 */
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.contivo.mixedruntime.common.Context;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the transform on documents as the runner does: the input, the transform and the output
 * driver joined on one Context a document.
 */
class RunTransformTest {
    /**
     * The one complete input document; other tests derive their inputs from it with replace.
     */
    private static final String FULL = "<GroupOne><FieldOne>A</FieldOne><FieldTwo>B</FieldTwo><FieldThree>C</FieldThree>"
            + "<FieldFour>601</FieldFour><FieldFive>E</FieldFive></GroupOne>";

    /**
     * FULL holds a FieldThree element, so this error comes first on err whenever FULL runs.
     */
    private static final String BADMETHOD_ERROR = "10 TestSchema|GroupOne|FieldThree: The call of com.contivo.test.TestClass.badMethod failed";

    @TempDir
    Path folder;

    record Result(boolean passed, String out, String err) {
    }

    /**
     * Documents are written as 0.xml, 1.xml and so on, in the order given, and the runner reads
     * them in that order. ISO-8859-1 is used both for writing the files and for decoding the
     * captured streams, so a letter such as é stays one byte, 0xE9, on the way in and on the way
     * out.
     */
    private Result run(String... documents) throws Exception {
        String[] files = new String[documents.length];
        for (int i = 0; i < documents.length; i++) {
            files[i] = Files.write(folder.resolve(i + ".xml"), documents[i].getBytes(ISO_8859_1)).toString();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        boolean passed = RunTransform.run(files, new PrintStream(out, true, ISO_8859_1), new PrintStream(err, true, ISO_8859_1));
        return new Result(passed, out.toString(ISO_8859_1), err.toString(ISO_8859_1));
    }

    /**
     * The expected target text: an ISO-8859-1 declaration, two-space indents, today's date in
     * FieldTwo, and fixed values in the other fields. The caller passes the whole FieldOne
     * element, so "<FieldOne/>" can be checked as well as "<FieldOne>ABC</FieldOne>".
     */
    private static String target(String fieldOne) {
        return "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<GroupOne>\n  " + fieldOne + "\n  <FieldTwo>" + LocalDate.now()
                + "</FieldTwo>\n  <FieldThree/>\n  <FieldFour>SW</FieldFour>\n  <FieldFive/>\n</GroupOne>\n";
    }

    @Test
    void fullDocumentBecomesTheTargetDocument() throws Exception {
        Result result = run(FULL);
        assertTrue(result.passed());
        // FieldOne comes out as the three field values joined in order: A + B + C = "ABC".
        assertEquals(target("<FieldOne>ABC</FieldOne>"), result.out());
    }

    @Test
    void failingCallGivesAnErrorAndAnEmptyFieldInAWrittenDocument() throws Exception {
        Result result = run(FULL);
        // startsWith leaves room for text after "failed". The second check shows the document is
        // still written, with FieldThree empty.
        assertTrue(result.err().startsWith(BADMETHOD_ERROR), result.err());
        assertTrue(result.out().contains("<FieldThree/>\n  <FieldFour>SW</FieldFour>\n  <FieldFive/>\n</GroupOne>"), result.out());
    }

    @Test
    void absentFieldReachesItsRuleEmptyWithAMandatoryMessage() throws Exception {
        Result result = run(FULL.replace("<FieldTwo>B</FieldTwo>", ""));
        // With FieldTwo gone, its value reaches the join as empty text: A + "" + C = "AC".
        assertEquals(target("<FieldOne>AC</FieldOne>"), result.out());
        assertTrue(result.err().startsWith("10 TestSchema|GroupOne|FieldTwo: The mandatory TestSchema|GroupOne|FieldTwo has no data\n"),
                result.err());
    }

    @Test
    void twoDocumentsThroughOneInputGiveTwoDocuments() throws Exception {
        // Only FieldOne holds ">A<", so the second document differs only there. The runner reuses
        // one input for both files, and the two targets must appear on out in file order.
        Result result = run(FULL, FULL.replace(">A<", ">X<"));
        assertEquals(target("<FieldOne>ABC</FieldOne>") + target("<FieldOne>XBC</FieldOne>"), result.out());
    }

    @Test
    void malformedDocumentEndsWithItsParseError() throws Exception {
        Result result = run("<GroupOne><FieldOne>A</FieldOne><FieldTwo>B</Field");
        assertFalse(result.passed());
        // out stays empty because the runner writes a document only after its transform ends
        // without error.
        assertEquals("", result.out());
        assertTrue(result.err().contains("expected end tags </FieldTwo></GroupOne>"), result.err());
    }

    @Test
    void otherRootEndsWithAnErrorNotAHang() {
        // No block matches the root Other, so no field is ever parsed. The run must end through
        // the "input ended" error; the timeout fails the test after 15 seconds instead of letting
        // it wait forever.
        Result result = assertTimeoutPreemptively(Duration.ofSeconds(15), () -> run("<Other><FieldOne>A</FieldOne></Other>"));
        assertFalse(result.passed());
        assertTrue(result.err().contains("The input ended before TestSchema|GroupOne|FieldOne could be processed"), result.err());
    }

    @Test
    void initializeWithoutInputThrows() {
        Exception e = assertThrows(Exception.class, () -> new Transform_CallJavaSample().initializeTransform(new Context()));
        assertTrue(e.getMessage().startsWith("The transform expects 1 inputs."), e.getMessage());
    }

    @Test
    void letterOutsideAsciiComesOutInIso88591() throws Exception {
        Result result = run(FULL.replace(">A<", ">\u00e9<"));
        // é is written as one ISO-8859-1 byte and must come back as the same letter inside "éBC".
        assertEquals(target("<FieldOne>\u00e9BC</FieldOne>"), result.out());
    }

    @Test
    void onlyAnAbsentElementGivesAMessage() throws Exception {
        // Every element is present, but some are empty and FieldThree holds one space. FieldOne
        // becomes "" + "" + " " = " ".
        Result result = run("<GroupOne><FieldOne></FieldOne><FieldTwo/><FieldThree> </FieldThree><FieldFour/><FieldFive/></GroupOne>");
        assertEquals(target("<FieldOne> </FieldOne>"), result.out());
        assertTrue(result.err().startsWith(BADMETHOD_ERROR), result.err());
        // A single line on err means that an element that is present but empty gives no mandatory
        // message; only the badMethod error is reported.
        assertEquals(1, result.err().lines().count(), result.err());

        result = run("<GroupOne><FieldOne/><FieldTwo/><FieldThree/><FieldFour/><FieldFive/></GroupOne>");
        assertEquals(target("<FieldOne/>"), result.out());
    }
}
