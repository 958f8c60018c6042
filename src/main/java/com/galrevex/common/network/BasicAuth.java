/*
 * Turns the string name:password into printable text. It splits the bytes into 3-byte groups and
 * maps each group to four 6-bit indices into a 64-entry character table, padding a short final
 * group with '='. No state is kept between calls.
 */
package com.galrevex.common.network;

public class BasicAuth
{
	private static byte[] cvtTable ={  65,66,67,68,69,70,71,72,
									   73,74,75,76,77,78,79,80,
									   81,82,83,84,85,86,87,88,
									   89,90,97,98,99,100,101,102,
									   103,104,105,106,107,108,109,110,
									   111,112,113,114,115,116,117,118,
									   119,120,121,122,48,49,50,51,52,
									   53,54,55,56,57,43,47 } ;

	public static String encodeLogin( String name, String passwd )
	{
	    byte      input[] = (name + ":" + passwd).getBytes() ;
	    // Sized for one more group than the full groups: 5 input bytes give (1+1)*4 = 8 slots,
	    // exactly filled by two groups, while 6 bytes give 12 slots, of which only 8 are written
	    // and the unused spaces are trimmed.
	    byte      output[] = new byte[(((input.length / 3) + 1) * 4)] ;
	    int i, ridx, chunk ;
	    int left ;

	    // preset the output array with spaces
	    for( i = 0 ; i < output.length ; i++ ) 
	    	output[i] = 0x20 ;

	    for( ridx = 0, i = 0 ; i < input.length ; i += 3 )
	    {
	        left = input.length - i ;
	        if( left > 2 )
	        {
	            // The three bytes form a 24-bit value; the masks and shifts below take its four
	            // 6-bit fields from high to low.
	            chunk = ( (input[i] & 0xFF) << 16 ) | ( (input[i + 1] & 0xFF) << 8) | (input[i + 2] & 0xFF) ;
	            output[ridx++] = cvtTable[(chunk & 0xFC0000) >> 18] ;
	            output[ridx++] = cvtTable[(chunk & 0x3F000) >> 12] ;
	            output[ridx++] = cvtTable[(chunk & 0xFC0) >> 6] ;
	            output[ridx++] = cvtTable[chunk & 0x3F] ;
	        } 
	        else if( left == 2 ) // two more bytes
	        {
	            chunk = ( (input[i] & 0xFF) << 16) | ( (input[i + 1] & 0xFF) << 8) ;
	            output[ridx++] = cvtTable[(chunk & 0xFC0000) >> 18] ;
	            output[ridx++] = cvtTable[(chunk & 0x3F000) >> 12] ;
	            output[ridx++] = cvtTable[(chunk & 0xFC0) >> 6] ;
	            output[ridx++] = 0x3D ;	// byte '='
	        } 
	        else // only one more byte
	        {
	            chunk = ( (input[i] & 0xFF) << 16 ) ;
	            output[ridx++] = cvtTable[(chunk & 0xFC0000) >> 18] ;
	            output[ridx++] = cvtTable[(chunk & 0x3F000) >> 12] ;
	            output[ridx++] = 0x3D ;	// byte '='
	            output[ridx++] = 0x3D ;	// byte '='
	        }
	    }

	    return new String( output ).trim() ;
	}
}
