package com.contivo.test;

import java.time.LocalDate;

/**
 * The Java methods that the sample transform's rules call by name.
 */
public class TestClass {
    public String methodOne(String first, String second, String third) {
        return first + second + third;
    }

    /**
     * Today's date as yyyy-MM-dd.
     */
    public String methodTwo() {
        return LocalDate.now().toString();
    }

    public String badMethod() {
        throw new IllegalStateException("badMethod is the sample's failing method");
    }
}
