// Stands in for the runtime's FieldData: a field of the target document with its min occurs.
package com.contivo.mixedruntime.common;

public class FieldData extends NodeData {
    public enum FieldType {
        element
    }

    // Beside the name and the min occurs, the arguments have no use that a caller shows.
    public FieldData(String name, String namespace, int minOccurs, int maxOccurs, boolean flag, FieldType type, Object extra) {
        super(name, minOccurs);
    }

    // The element name is the field's name here.
    public FieldData(String name, String namespace, int minOccurs, int maxOccurs, boolean flag, FieldType type, boolean other,
            Object extra, boolean last, String elementName) {
        super(name, minOccurs);
    }

    // Nothing reads whether the value is a default one.
    public void setDefaultValue(boolean defaultValue) {
    }
}
