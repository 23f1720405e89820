/*
 * Holds Ambari, Ranger and YARN capacity-scheduler settings as public static strings with built-in
 * defaults. refreshFields overwrites any of them that appear in DpsConfig under the key
 * com.jalnovia.dacp.dps.ocdp4 followed by the exact field name. Code reading these fields sees the
 * defaults until refreshFields has run. Values stay strings, so numeric settings such as
 * root_capacity are passed along as text.
 */
package com.jalnovia.dacp.dps.controllers.ocdp4;

import com.jalnovia.dacp.dps.util.DpsConfig;

import java.lang.reflect.Field;
import java.util.Map;

/*
 * 注意配置文件中属性名称
 * 必须以com.jalnovia.dacp.dps.ocdp4开头
 *
 */
public class YarnParameter {
	//-------common-----------//
	public static String ambariUrl		= "";
    public static String ambari_username = 	"admin";
    public static String ambari_password = "admin";
    public static String rangerUrl		= "";
    public static String ranger_username = "admin";
    public static String ranger_password = "admin";
	public static String maximum_am_resource_percent = "0.2";
	public static String maximum_applications = "10000";
	public static String node_locality_delay = "40";
	public static String queue_mappings_override_enable = "false";
	public static String resource_calculator = "org.apache.hadoop.yarn.util.resource.DefaultResourceCalculator";
	public static String root_acl_administer_queue = "ocdp";
	public static String root_capacity = "100";
	public static String root_default_acl_administer_queue = "ocdp";
	public static String root_default_acl_submit_applications = "ocdp";
	public static String root_default_capacity = "50";
	public static String root_default_maximum_capacity = "50";
	public static String root_default_state = "RUNNING";
	public static String root_default_user_limit_factor = "1";
	public static String requests_service_name = "YARN";
	public static String requests_hosts = "node-1.cluster.example";
	public static String requests_component_name = "RESOURCEMANAGER";
	public static String requests_parameters_forceRefreshConfigTags = "capacity-scheduler";
	public static String requests_command = "REFRESHQUEUES";
	public static String requests_context = "Refresh YARN Capacity Scheduler";
	public static String ranger_name = "new_hdfs_policy";
	public static String ranger_description = "Policy for Service: hdfs_test";
	public static String ranger_yarn_service = "hop_yarn";
	public static String ranger_hadoop_service = "hop_hadoop";
	public static String ranger_hive_service = "hop_hive";
	public static String ranger_isEnabled = "true";
	public static String ranger_isAuditEnabled = "true";
	public static String ranger_version = "1";
	
	
	  /**
	   * For each declared field it looks up prefix plus name, e.g.
	   * com.jalnovia.dacp.dps.ocdp4.root_default_capacity=" 60 " sets root_default_capacity to
	   * "60"; a missing key leaves the field's current value.
	   */
	  public static void refreshFields() {
        Map<String, String> config = DpsConfig.getInstance().getConfigs();
        // The instance only serves as the target argument; because the fields are static,
        // Field.set ignores it and changes the shared values.
        YarnParameter yarn=new YarnParameter();
        
		try {
            Class c = yarn.getClass();
            // All declared fields are walked, so adding a field here makes it configurable under a
            // matching key with no further code.
            Field[] fields = c.getDeclaredFields();
            for (Field field : fields) {
                String name = field.getName();
                String value = config.get("com.jalnovia.dacp.dps.ocdp4."+name);
                if (value != null) {
                    field.setAccessible(true);
                    field.set(yarn, value.trim());
                }
            }
			
		} catch (Exception e) {
			// An exception stops the loop; fields set before it keep their new values and the rest
			// keep their old ones.
			e.printStackTrace();
		}
    }
	
	 
}
