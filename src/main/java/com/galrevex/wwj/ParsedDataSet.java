/*
 * Gathers a string and an integer total, and both setters add to the current value. Calling
 * setExtractedString with "ab" and then "c" gives "abc", and calling setExtractedInt with 2 and
 * then 3 gives 5.
 */
package com.galrevex.wwj;

public class ParsedDataSet {
    private String extractedString = "";
    private int extractedInt = 0;
    
    public String getExtractedString(){
        return extractedString;
    }
    
    public void setExtractedString(String extractedString){
        this.extractedString += extractedString;
    }
    public int getExtractedInt(){
        return extractedInt;
    }
 
    public void setExtractedInt(int extractedInt){
        this.extractedInt += extractedInt;
    }
 
    public String toString(){
        return "ExtractedString = " + this.extractedString + "\nExtractedInt = " + this.extractedInt ;
    }
}
