// Stands in for the runtime's RecursiveRegexParser, made only when a regex resource ships, and none does.
package com.contivo.mixedruntime.common;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class RecursiveRegexParser extends MXParser {
    public RecursiveRegexParser(XmlPullParser parser, ParsingMachine.MachineFinder finder, String path) {
    }
}
