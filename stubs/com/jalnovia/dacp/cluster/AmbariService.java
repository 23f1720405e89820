package com.jalnovia.dacp.cluster;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for Ambari's REST API (a cluster manager commanding other machines, not rebuilt here), the calls
 * of the tenant queue screens (dps Ocdp4ResAllocationController, setting com.jalnovia.dacp.dps.ocdp4.ambariUrl
 * = this program + "/stubs/ambari/api/v1/clusters/NAME"). It keeps the cluster's capacity-scheduler
 * configurations in memory by tag; a configuration put as the cluster's desired one takes effect on the
 * resource manager when a REFRESHQUEUES request is posted and the capacities of root's queues add up to 100.
 * A fresh cluster has the one queue "default" with all the capacity.
 */
@RestController
@RequestMapping("/stubs/ambari/api/v1/clusters/{cluster}")
public class AmbariService {

	private static final String QUEUE = "yarn.scheduler.capacity.root.";

	private final Map<String, Map<String, String>> configs = new ConcurrentHashMap<String, Map<String, String>>();

	private volatile String desiredTag = "version1";

	private volatile String actualTag = desiredTag;

	private int requests;

	public AmbariService() {
		Map<String, String> properties = new LinkedHashMap<String, String>();
		properties.put(QUEUE + "queues", "default");
		properties.put(QUEUE + "capacity", "100");
		properties.put(QUEUE + "default.capacity", "100");
		properties.put(QUEUE + "default.maximum-capacity", "100");
		properties.put(QUEUE + "default.state", "RUNNING");
		configs.put(desiredTag, properties);
	}

	/**
	 * @return the tag of the capacity-scheduler configuration the resource manager runs with
	 */
	@GetMapping("/hosts/{host}/host_components/RESOURCEMANAGER")
	public Map<String, Object> resourceManager(@PathVariable String host) {
		return map("HostRoles", map("host_name", host, "component_name", "RESOURCEMANAGER", "actual_configs",
				map("capacity-scheduler", map("default", actualTag))));
	}

	@GetMapping("/configurations")
	public Map<String, Object> configurations(String type, String tag) {
		Map<String, String> properties = configs.get(tag);
		if (!"capacity-scheduler".equals(type) || properties == null) {
			return map("items", Collections.emptyList());
		}
		return map("items", Arrays.asList(map("type", type, "tag", tag, "properties", properties)));
	}

	/**
	 * Keeps the configuration of {Clusters: {desired_config: {type, tag, properties}}} as the desired one;
	 * a tag can be used once. The properties are kept as text, as Ambari keeps them.
	 */
	@PutMapping
	public ResponseEntity<Map<String, Object>> desiredConfig(@PathVariable String cluster, @RequestBody Map<String, Map<String, Map<String, Object>>> body) {
		Map<String, Object> desired = body.get("Clusters").get("desired_config");
		String tag = (String) desired.get("tag");
		if (configs.containsKey(tag)) {
			return error(HttpStatus.BAD_REQUEST, "configuration with tag '" + tag + "' exists for '" + desired.get("type") + "'");
		}
		Map<String, String> properties = new LinkedHashMap<String, String>();
		for (Map.Entry<String, ?> e : ((Map<String, ?>) desired.get("properties")).entrySet()) {
			properties.put(e.getKey(), String.valueOf(e.getValue()));
		}
		configs.put(tag, properties);
		desiredTag = tag;
		return ResponseEntity.ok(map("resources", Arrays.asList(map("configurations", Arrays.asList(map("clusterName", cluster, "type",
				desired.get("type"), "versionTag", tag, "properties", properties))))));
	}

	/**
	 * Runs a REFRESHQUEUES request at once: the desired configuration becomes the resource manager's.
	 */
	@PostMapping("/requests")
	public synchronized ResponseEntity<Map<String, Object>> request(@RequestBody Map<String, Object> body) {
		Object command = ((Map<String, Object>) body.get("RequestInfo")).get("command");
		if (!"REFRESHQUEUES".equals(command)) {
			return error(HttpStatus.BAD_REQUEST, "unsupported command " + command);
		}
		Map<String, String> properties = configs.get(desiredTag);
		double sum = 0;
		for (String queue : properties.get(QUEUE + "queues").split(",")) {
			String capacity = properties.get(QUEUE + queue.trim() + ".capacity");
			sum += capacity == null ? 0 : Double.parseDouble(capacity);
		}
		if (sum != 100) {
			return error(HttpStatus.BAD_REQUEST, "the capacities of root's queues add up to " + sum + ", not 100");
		}
		actualTag = desiredTag;
		// Ambari answers a request with 202 Accepted and status Accepted, then runs it later. This
		// stub runs it at once and answers 200 with COMPLETED.
		return ResponseEntity.ok(map("Requests", map("id", ++requests, "status", "COMPLETED")));
	}

	private static ResponseEntity<Map<String, Object>> error(HttpStatus status, String message) {
		return ResponseEntity.status(status).body(map("status", status.value(), "message", message));
	}

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}
}
