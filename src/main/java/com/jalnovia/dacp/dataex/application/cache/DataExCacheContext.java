package com.jalnovia.dacp.dataex.application.cache;

import com.jalnovia.dacp.cache.Cache;
import com.jalnovia.dacp.core.BeanFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AnnotationTypeFilter;

/**
 * 缓存上下文: creates the caches of {@link DataExCacheManager} and fills each from its
 * {@link CacheLoader} under cache.loader. Building one reloads every cache.
 */
public class DataExCacheContext {

	private static Logger LOG = LoggerFactory.getLogger(DataExCacheContext.class);

	/**
	 * The constructor does not set this field, so a context built with new is not returned here,
	 * and getInstance builds and loads another one.
	 */
	private static DataExCacheContext instance;

	public DataExCacheContext() {
		autoScanCacheLoader();
	}

	public static synchronized DataExCacheContext getInstance() {
		if (instance == null) {
			instance = new DataExCacheContext();
		}
		return instance;
	}

	/**
	 * Empties each loader's caches and loads them again; loading a loader class also sets its
	 * ZooKeeper watch.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void autoScanCacheLoader() {
		DataExCacheManager cacheManager = BeanFactory.getBean(DataExCacheManager.class);
		// Runs first so each configured cache exists before a loader fills it. Caches that already
		// exist keep their data.
		cacheManager.init();
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AnnotationTypeFilter(CacheLoader.class));
		for (BeanDefinition def : scanner.findCandidateComponents(getClass().getPackage().getName() + ".loader")) {
			try {
				Class<?> cls = Class.forName(def.getBeanClassName());
				// Class.forName runs the loader's static block, which sets its ZooKeeper watch.
				// newInstance needs a no-argument constructor.
				DataExCacheLoader loader = (DataExCacheLoader) cls.newInstance();
				for (String name : cls.getAnnotation(CacheLoader.class).value()) {
					Cache cache = cacheManager.getCache(name);
					cache.clear();
					loader.load(cache);
				}
			} catch (Exception e) {
				// A failing loader is only logged, and the remaining loaders still run.
				LOG.error("缓存加载器{}加载失败:{}", def.getBeanClassName(), e.getMessage());
			}
		}
	}
}
