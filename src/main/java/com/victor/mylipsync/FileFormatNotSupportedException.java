/*
 * Checked exception that carries only a caller-supplied message, with no cause attached.
 */
package com.victor.mylipsync;

public class FileFormatNotSupportedException extends Exception{
    public FileFormatNotSupportedException(String msg){
        super(msg);
    }
}
