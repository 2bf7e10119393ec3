package IDE.Utilities;

import IDE.Messaging.MessageHandler;

import java.io.File;

/**
<DL>
<DT><b>Purpose: </b><DD> This class is a collection of convience functions that are used frequently troughout
	 the IDE.
	 
<DT><b>Description: </b><DD>
	 This class is a collection of convience functions that are used frequently troughout
	 the IDE.
</DL>
*/
public class Util{

	/**
	 * If canonical resolution throws, the error is reported and the absolute path is returned
	 * instead.
	 */
	public static String getCanonicalFileName(File file){
		try{	
			return file.getCanonicalPath();
		}catch (Exception e) {
			MessageHandler.report("IO Error when trying to determine the canonical file name of a file, returning the absolute path name",e);
			return file.getAbsolutePath();
		}
	}
	public static boolean FileEqual(File f1,File f2){
		// Files are compared by canonical path, so different spellings of the same file compare
		// equal.
		return (getCanonicalFileName(f1).compareTo(getCanonicalFileName(f2))==0);
	}
	public static File renameFileInDir(File file,File dir){
		return new File(dir,file.getName());
	}
	
	/**
	 * Searches every file system root depth first and returns the first file or directory with
	 * this exact name.
	 */
	public static File findFile(String name){
		File [] roots = File.listRoots();
		if (roots==null) return null;
		for(int i=0;i<roots.length;i++){
			File found;
			if ((found = findFile(roots[i],name))!=null) return found;
		}
		return null;
	}
	
	public static File findFile(File dir,String name){
		if (!dir.isDirectory()) return null;
		// A directory whose own name matches is returned itself.
		if (dir.getName().compareTo(name)==0) return dir;
		else{
			File files[] = dir.listFiles();
			// listFiles gives null when a directory cannot be read; that branch counts as not
			// found.
			if (files==null) return null;
			for(int i=0;i<files.length;i++){
				if (files[i].getName().compareTo(name)==0) return files[i];
				else if (files[i].isDirectory()){
					File found;
					if ((found=findFile(files[i],name))!=null)  return found;
				}
			}
			return null;
		}
	}
	
	/**
	This method adds escape characters before double quotes (") and backslashes
	*/
	public static String normalize(String s){
		// For example, a"b\c becomes a\"b\\c.
		StringBuffer result = new StringBuffer();
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			switch(c){
				case '"':
					result.append('\\');
					result.append(c);
					break;
				case '\\' :
					result.append('\\');
					result.append(c);	
					break;
				default:
					result.append(c);
			}
		}
		return result.toString();
	}

}
