// Stands in for the runtime's MessageConstants: a type only, which the transform implements.
package com.contivo.mixedruntime;

public interface MessageConstants {
}
