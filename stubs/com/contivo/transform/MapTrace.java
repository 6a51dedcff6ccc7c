// Stands in for the runtime's MapTrace: a type only, since no trace maps are kept.
package com.contivo.transform;

public class MapTrace {
}
