/*
 * Lists the fully qualified names of the classes directly inside one package. It asks Spring's
 * pattern resolver for matching .class resources across the whole classpath, then cuts each
 * resource URI down to a dotted class name. It handles class files packed in jars and class files
 * under a classes directory; any other location aborts the scan.
 */
package com.melvavio.scube.util;

import com.melvavio.scube.exception.ScubeFrameworkException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.core.io.support.ResourcePatternResolver;

public class PackageUtil {

	/**
     * slf4j logger for this class
     */
    private static final Logger logger = LoggerFactory.getLogger(PackageUtil.class);
	
	/**
	 * One resolver shared by every call to getClassName.
	 */
	private static ResourcePatternResolver resourcePatternResolver = new PathMatchingResourcePatternResolver();
	
	/**
	 * 获取指定目录下的所有类名
	 */
	public static List<String> getClassName(String packageName) throws IOException {
		// A null, empty or whitespace-only package name is rejected before any scanning.
		if (StringUtils.isBlank(packageName)) {
			throw new ScubeFrameworkException("packageName is blank");
		}
		
		// 文件路径
		List<String> classNameList = new ArrayList<String>();
		String resourcePath = "classpath*:" + StringUtils.replace(packageName, ".", "/") + "/*.class";
		// A package present in several roots yields one resource per copy, so the same class name
		// can be added more than once.
		Resource[] resources = resourcePatternResolver.getResources(resourcePath);
		for(Resource resource : resources){
			if (logger.isDebugEnabled()) {
				logger.debug(resource.toString());
			}
			String childFilePath = resource.getURI().toString();
			// The jar test runs first, so a jar URI that also contains "classes", such as a
			// BOOT-INF/classes entry, takes the jar branch.
			String jarPattern = ".jar!";
			// In a jar the name starts after the last "!/", so "x.jar!/com/a/B.class" and
			// "x.jar!/BOOT-INF/classes!/com/a/B.class" give "com/a/B". For directories, +8 skips
			// the first "classes/", so ".../classes/com/a/B.class" also gives "com/a/B".
			if (childFilePath.indexOf(jarPattern) != -1) {
				//jar包，从jar!/后面到.class
				childFilePath = childFilePath.substring(childFilePath.lastIndexOf("!/")+2, childFilePath.lastIndexOf("."));
			} else if (childFilePath.indexOf("classes") != -1) {
				//本地环境,从classes/后面到.class
				childFilePath = childFilePath.substring(childFilePath.indexOf("classes") + 8, childFilePath.lastIndexOf("."));
			} else {
				// One URI that is neither in a jar nor under a classes path fails the whole call,
				// discarding names already collected.
				throw new ScubeFrameworkException("服务类加载异常");
			}
			// Slashes become dots, so com/a/B becomes com.a.B, and a nested class keeps its $, as
			// in com.a.B$Inner.
			childFilePath = childFilePath.replace("/", ".");
			classNameList.add(childFilePath);
		}
		return classNameList;
	}
}
