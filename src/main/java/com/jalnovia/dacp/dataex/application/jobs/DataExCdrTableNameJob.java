/*
 * Fires daily ten seconds after midnight, so a day-based postfix pattern already yields the new
 * day when the log table is refreshed.
 */
package com.jalnovia.dacp.dataex.application.jobs;

import com.jalnovia.dacp.dataex.application.services.DataExCdrTableName;

import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class DataExCdrTableNameJob {


	@Scheduled(cron="10 0 0 * * ?")  //0点00分10秒
	public void createLogSheetByDay() {
		DataExCdrTableName.getInstance().refreshTableName();
	}

}
