/*
 * Loads a properties file and uses it to build and fill an object by reflection. readProperties
 * opens the file with an encoding chosen by CommonUtils.guessEncoding and returns the loaded
 * Properties. getObj calls it, creates an instance of the requested class, and passes each
 * declared field's property to the matching public setter, converted to the field's type. Failures
 * in either step are logged and then rethrown.
 */
package com.yy.ent.client.s2s.utilites;

import com.yy.ent.client.s2s.core.env.ConfigHost;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesUitl {

	private final static Logger LOGGER = LoggerFactory.getLogger(PropertiesUitl.class);
	
	/**
	 * Throws FileNotFoundException for a blank name or a path that does not exist. Every exception
	 * is logged and rethrown, and the reader is closed in finally whether loading succeeded or
	 * not.
	 */
	public static Properties readProperties(String fileName) throws Exception{
		InputStreamReader in = null;
		Properties pros = new Properties();
		try {
			if (!StringUtils.isBlank(fileName)) {
				File file = new File(fileName);
				if (file.exists()) {
					in = new InputStreamReader(
							new FileInputStream(file),
							CommonUtils.guessEncoding(file));
					pros.load(in);
					return pros;
				} else {
					throw new FileNotFoundException("fileName{" + fileName
							+ "} not found");
				}
			}
			throw new FileNotFoundException("fileName can not be empty");

		} catch (Exception ex) {
			LOGGER.error("reading file: " + fileName + " failed!" + ex);
			throw ex;
		} finally {
			try {
				if (null != in) {

					in.close();
				}
			} catch (IOException ex) {
				LOGGER.error("fileInputStream close failed!");
			}
		}
	}
	public static Object getObj(Class desObj,String filePath)throws RuntimeException{
		Object obj = null;
		try{
			Properties properties = readProperties(filePath);
			// Needs a public no-argument constructor. Any failure from here on is logged and
			// wrapped in a RuntimeException.
			obj = Class.forName(desObj.getName()).newInstance();
			// public methods keyed by lower-case name
			Map<String,Method> methodMap = new HashMap<String,Method>();
			Method[] m =  obj.getClass().getMethods();
			for(int i=0;i<m.length;i++){
				// If two public methods share a lower-cased name, such as overloads, the one put
				// last replaces the earlier one.
				methodMap.put(m[i].getName().toLowerCase(),m[i]);
			}
			// getDeclaredFields covers only fields declared on this class, not inherited ones.
			Field[] f = obj.getClass().getDeclaredFields();
			for(int i=0;i<f.length;i++){
				// Setter matching ignores case: for example, field hostName gives the key
				// sethostname, which finds setHostName. The property itself is still read by the
				// exact field name.
				String methodName = "set" + f[i].getName().toLowerCase();
				if(methodMap.containsKey(methodName)){
					Method method = methodMap.get(methodName);
					Object param;
					// The conversion is picked by a substring of the field's type name, and the
					// first match wins. An absent property becomes 0 for numbers and chars, false
					// for booleans and an empty string otherwise; for example, a long field with
					// no entry is set to 0L.
					if(StringUtils.containsIgnoreCase(f[i].getGenericType().toString(), "byte"))
						param =  Byte.parseByte(properties.getProperty(f[i].getName(),"0")); 
					else if(StringUtils.containsIgnoreCase(f[i].getGenericType().toString(), "short"))
						param =  Short.parseShort(properties.getProperty(f[i].getName(),"0"));
					else if(StringUtils.containsIgnoreCase(f[i].getGenericType().toString(), "int")||StringUtils.containsIgnoreCase(f[i].getGenericType().toString(), "Integer"))
						param =  Integer.parseInt(properties.getProperty(f[i].getName(),"0"));
					else if(StringUtils.containsIgnoreCase(f[i].getGenericType().toString(), "long"))
						param =  Long.parseLong(properties.getProperty(f[i].getName(),"0"));
					else if(StringUtils.containsIgnoreCase(f[i].getGenericType().toString(), "float"))
						param =  Float.parseFloat(properties.getProperty(f[i].getName(),"0"));
					else if(StringUtils.containsIgnoreCase(f[i].getGenericType().toString(), "double"))
						param =  Double.parseDouble(properties.getProperty(f[i].getName(),"0"));
					else if(StringUtils.containsIgnoreCase(f[i].getGenericType().toString(), "boolean"))
						param =  Boolean.parseBoolean(properties.getProperty(f[i].getName(),"false"));
					else if(StringUtils.containsIgnoreCase(f[i].getGenericType().toString(), "char")||StringUtils.containsIgnoreCase(f[i].getGenericType().toString(), "Character"))
						param =  properties.getProperty(f[i].getName(),"0").charAt(0);
					else param = properties.getProperty(f[i].getName(),"");
					method.invoke(obj,param);
				}			
			}
		}catch(Exception e){
			LOGGER.error(e.getMessage(),e);
			throw new RuntimeException(e);
		}
		return obj;
	}
	
	public static void main(String[] args) throws Exception {
		String path = PropertiesUitl.class.getResource("/home/appuser/yyms/hostinfo.ini").getPath();
		System.out.println(getObj(ConfigHost.class,path));
	}

}
