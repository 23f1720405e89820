/*
 * Runs daily at 03:05:00 and builds a new DataExCacheContext only for its constructor's side
 * effects; the instance itself is discarded.
 */
package com.jalnovia.dacp.dataex.application.jobs;

import com.jalnovia.dacp.dataex.application.cache.DataExCacheContext;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

/**
 * 缓存自动刷新
 *
 */
@Component
public class CacheAutoRefreshJob {

    @Scheduled(cron="0 5 3 * * ?") //每天凌晨3点05分刷新缓存
    public void refreshCache(){
        new DataExCacheContext();//重新初始化上下文
    }

}
