/*
 * Builds a shared registry of Crypto codecs once, when the class loads. It scans
 * com.jalnovia.dacp.crypto for classes annotated with CryptoInst and creates one instance of each.
 * Each instance is stored under every name in its annotation and under its simple and full class
 * names, so a lookup can use any of them.
 */
package com.jalnovia.dacp.dataex.security;

import com.jalnovia.dacp.crypto.Crypto;
import com.jalnovia.dacp.crypto.CryptoInst;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * The codecs of the desensitisation rules: every {@link CryptoInst} class under
 * com.jalnovia.dacp.crypto, found by its names in the annotation, its simple name and its full
 * name (dacp_security_desens_rule.rule_class_name).
 */
public class CodecFactory {

	private static Logger LOG = LoggerFactory.getLogger(CodecFactory.class);

	/**
	 * Later puts under the same key replace earlier ones, so if two classes share a name, the one
	 * scanned last keeps it.
	 */
	public static Map<String, Crypto> clazz = new ConcurrentHashMap<String, Crypto>();

	static {
		// Passing false turns off the default component filters, so only the CryptoInst filter
		// selects classes.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(CryptoInst.class));
		for (BeanDefinition def : scanner.findCandidateComponents("com.jalnovia.dacp.crypto")) {
			try {
				Class<?> cls = Class.forName(def.getBeanClassName());
				// Needs a public no-argument constructor; all keys of a class share this one
				// instance.
				Crypto crypto = (Crypto) cls.newInstance();
				for (String name : cls.getAnnotation(CryptoInst.class).value()) {
					clazz.put(name, crypto);
				}
				clazz.put(cls.getSimpleName(), crypto);
				clazz.put(cls.getName(), crypto);
			} catch (Exception e) {
				// A class that fails to load or be created is logged and skipped, and the other
				// classes are still registered.
				LOG.error("加解密实例{}加载失败:{}", def.getBeanClassName(), e.getMessage());
			}
		}
	}
}
