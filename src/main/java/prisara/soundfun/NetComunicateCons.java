/*
 * Defines the result codes the server sends and splits a reply of the form code_entity into its
 * two parts.
 */
package prisara.soundfun;

public class NetComunicateCons {
	//登陆
	public static final int	LOGIN_SUCCESS=3;
	public static final int	LOGIN_FAIL=4;
	
	//注册
	public static final int	REG_SUCCESS=1;
	public static final int	REG_FAIL=2;
	
	
	//改密码
	public static final int	CHANGEPSW_SUCCESS=5;
	public static final int	CHANGEPSW_FAIL=6;
	

	
	
	public static  int getResponseCode(String ResponseResultString)
	{
		int rescode=0;
		
		// an answer without a numeric code before "_" gives 0
		if( ResponseResultString.trim().length()>0 && ResponseResultString.indexOf("_")>0)
		{
		
			// Example: "3_abc" gives 3, LOGIN_SUCCESS; a reply that starts with "_" fails the
			// indexOf>0 test and also gives 0.
			String resCodeString =  ResponseResultString.substring(0,ResponseResultString.indexOf("_")) ;
					
			try {
				rescode = Integer.valueOf(resCodeString);
			} catch (NumberFormatException e) {
				rescode = 0;
			}
		}
		return rescode;
	}
	
	public static String getResponseEntity(String ResponseResultString)
	{
		String resentString = ""; 
		
		
		if( ResponseResultString.trim().length()>0)
		{
			
			// Takes everything after the first "_"; with none, indexOf gives -1, so the whole
			// reply is returned, and "3_abc" gives "abc".
			resentString =  ResponseResultString.substring(ResponseResultString.indexOf("_")+1,ResponseResultString.length()) ;
					
			
			
		}
		
		
		
		return resentString;
		
	}
	
	
}
