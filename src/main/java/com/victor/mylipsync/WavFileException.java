package com.victor.mylipsync;

/**
 *
 * A class to handle an exception in the event something goes wrong with
 * the wav file.
 *
 */
public class WavFileException extends Exception 
{
  /**
   * A fixed serial version keeps serialized instances compatible.
   */
  private static final long serialVersionUID = 1L;

  /**
   *
   * Constructor, passes the error message back to the caller
   *
   */
    public WavFileException( String message ) 
    {
        super( message );
    }
}
