/*
 * Tests both ways the table lookup finds its file: a path that exists on disk, and otherwise a
 * file with the same name found next to the class.
 */
package com.contivo.runtime.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class xRefProductTypeTest {
    /**
     * Where this path does not exist, only the part after the last backslash, PRODUCTTYPECODE.xml,
     * is used, and the file is read as a resource next to xRefProductType.
     */
    private static final String SHIPPED = "C:\\samples\\PRODUCTTYPECODE.xml";

    @Test
    void tableAtAnExistingPathIsRead(@TempDir Path folder) throws Exception {
        Path table = Files.writeString(folder.resolve("PRODUCTTYPECODE.xml"),
                "<table><row><cell1>XX</cell1><cell3>600</cell3></row><row><cell1>NEW</cell1><cell3>601</cell3></row></table>");
        // 601 is in cell3 of the second row only, so that row's cell1, "NEW", is returned.
        assertEquals("NEW", xRefProductType.getXRefValue(table.toString(), "601", "cell3", "cell1"));
    }

    @Test
    void keyThatNoRowHoldsThrows() {
        Exception e = assertThrows(IllegalArgumentException.class, () -> xRefProductType.getXRefValue(SHIPPED, "999", "cell3", "cell1"));
        assertEquals("No row of PRODUCTTYPECODE.xml has cell3 999", e.getMessage());
    }
}
