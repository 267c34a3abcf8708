/*
 * Builds a multipart/form-data request body in memory from text fields and byte-array files added
 * by key. getPostData writes every text part first, then every file part, each opened by "--" plus
 * mBoundary, and ends with "--" plus mBoundary plus "--". A request sending this body must declare
 * the same mBoundary in its Content-Type. Keys are held in HashMaps, so a repeated key replaces
 * the earlier value and part order within each group does not follow insertion order.
 */
package hdz.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MutilPost
{
	private Map<String,String> xStringMap = null;
	private Map<String,byte[]> xFileMap = null;
	
    public String mBoundary ="---------------------------FormBoundary7MA4YWxkTrZu0gW";
    
    public MutilPost(){
    	xStringMap = new HashMap<>();
    	xFileMap = new HashMap<>();
    	
    }
    
    public void addString(String key,String value){
    	xStringMap.put(key, value);
    }
    public void addFile(String key,byte[] value){
    	xFileMap.put(key, value);
    }
    public byte[] getPostData() throws IOException{
    	ByteArrayOutputStream stream = new ByteArrayOutputStream(1024);

        for(Map.Entry<String, String> entry:xStringMap.entrySet()){
        	
        	StringBuilder builder = new StringBuilder(1024);
        	builder.append(String.format("--%s\r\n", mBoundary));
        	builder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
        	builder.append("\r\n");
        	builder.append(entry.getValue());
        	builder.append("\r\n");  
        	
        	
            stream.write(builder.toString().getBytes("utf-8"));
        }
        
        for(Map.Entry<String, byte[]> entry:xFileMap.entrySet()){
        	StringBuilder builder = new StringBuilder(1024);
        	builder.append(String.format("--%s\r\n", mBoundary));
        	// Each file is named after its key plus ".file" and always labelled image/jpeg,
        	// whatever its bytes hold.
        	builder.append("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + entry.getKey()+".file" + "\"\r\n");
        	builder.append("Content-Type:image/jpeg\r\n");
        	builder.append("\r\n");
        	
        	stream.write(builder.toString().getBytes("utf-8"));
        	stream.write(entry.getValue());
        	stream.write("\r\n".getBytes("utf-8"));
        }

        stream.write(String.format("--%s--",mBoundary).getBytes("utf-8"));
       
        return stream.toByteArray();
    }
}
