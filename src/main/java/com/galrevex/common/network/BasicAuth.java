package com.galrevex.common.network;

public class BasicAuth
{
	private static byte[] cvtTable ={  (byte)65,(byte)66,(byte)67,(byte)68,(byte)69,(byte)70,(byte)71,(byte)72,
									   (byte)73,(byte)74,(byte)75,(byte)76,(byte)77,(byte)78,(byte)79,(byte)80,
									   (byte)81,(byte)82,(byte)83,(byte)84,(byte)85,(byte)86,(byte)87,(byte)88,
									   (byte)89,(byte)90,(byte)97,(byte)98,(byte)99,(byte)100,(byte)101,(byte)102,
									   (byte)103,(byte)104,(byte)105,(byte)106,(byte)107,(byte)108,(byte)109,(byte)110,
									   (byte)111,(byte)112,(byte)113,(byte)114,(byte)115,(byte)116,(byte)117,(byte)118,
									   (byte)119,(byte)120,(byte)121,(byte)122,(byte)48,(byte)49,(byte)50,(byte)51,(byte)52,
									   (byte)53,(byte)54,(byte)55,(byte)56,(byte)57,(byte)43,(byte)47 } ;

	public static String encodeLogin( String name, String passwd )
	{
	    byte      input[] = (name + ":" + passwd).getBytes() ;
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
	            output[ridx++] = (byte)0x3D ;	// byte '='
	        } 
	        else // only one more byte
	        {
	            chunk = ( (input[i] & 0xFF) << 16 ) ;
	            output[ridx++] = cvtTable[(chunk & 0xFC0000) >> 18] ;
	            output[ridx++] = cvtTable[(chunk & 0x3F000) >> 12] ;
	            output[ridx++] = (byte)0x3D ;	// byte '='
	            output[ridx++] = (byte)0x3D ;	// byte '='
	        }
	    }

	    return new String( output ).trim() ;
	}
}
