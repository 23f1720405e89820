package com.jalnovia.dacp.cluster;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Stand-in for the older tenant resource manager (YARN's resource manager with its tenant group/user REST and
 * the Inceptor service, which command other machines, not rebuilt here), the calls of dps
 * ResourceAllocationController (settings com.jalnovia.dacp.web.controllers.ResourceAllocationController.url,
 * schedulerUrl and rmUrl = this program + "/stubs/yarn/api"). It keeps in memory the tenant groups (a queue
 * root.GROUP each, with the resources sent) and their users, and the Inceptor servers' configurations and the
 * last operation run on each. No application runs here: the queues use no resources of the cluster, whose
 * resources are the queues' maximum resources together.
 */
@RestController
@RequestMapping("/stubs/yarn/api")
public class ResourceManagerService {

	private static final Pattern RESOURCES = Pattern.compile("\\s*(\\d+)\\s*mb\\s*,\\s*(\\d+)\\s*vcores\\s*");

	private final Map<String, Map<String, Object>> groups = new ConcurrentHashMap<String, Map<String, Object>>();

	private final Map<String, Map<String, Object>> inceptors = new ConcurrentHashMap<String, Map<String, Object>>();

	@PostMapping("/group/{group}")
	public ResponseEntity<Map<String, Object>> createGroup(@PathVariable String group, @RequestBody Map<String, Object> settings) {
		if (groups.containsKey(group)) {
			return error(HttpStatus.CONFLICT, "group " + group + " exists");
		}
		settings.put("group", group);
		settings.put("users", new ConcurrentHashMap<String, Object>());
		groups.put(group, settings);
		return ResponseEntity.ok(settings);
	}

	@PutMapping("/group/{group}")
	public ResponseEntity<Map<String, Object>> updateGroup(@PathVariable String group, @RequestBody Map<String, Object> settings) {
		Map<String, Object> old = groups.get(group);
		if (old == null) {
			return error(HttpStatus.NOT_FOUND, "no group " + group);
		}
		settings.remove("users");
		old.putAll(settings);
		return ResponseEntity.ok(old);
	}

	@DeleteMapping("/group/{group}")
	public ResponseEntity<Map<String, Object>> deleteGroup(@PathVariable String group) {
		Map<String, Object> old = groups.remove(group);
		return old == null ? error(HttpStatus.NOT_FOUND, "no group " + group) : ResponseEntity.ok(old);
	}

	@PostMapping("/group/{group}/user/{user}")
	public ResponseEntity<Map<String, Object>> createUser(@PathVariable String group, @PathVariable String user, @RequestBody Map<String, Object> settings) {
		Map<String, Object> users = users(group);
		if (users == null || users.containsKey(user)) {
			return error(users == null ? HttpStatus.NOT_FOUND : HttpStatus.CONFLICT, users == null ? "no group " + group : "user " + user + " exists");
		}
		settings.put("user", user);
		users.put(user, settings);
		return ResponseEntity.ok(settings);
	}

	@PutMapping("/group/{group}/user/{user}")
	public ResponseEntity<Map<String, Object>> updateUser(@PathVariable String group, @PathVariable String user, @RequestBody Map<String, Object> settings) {
		Map<String, Object> users = users(group);
		Map<String, Object> old = users == null ? null : (Map<String, Object>) users.get(user);
		if (old == null) {
			return error(HttpStatus.NOT_FOUND, "no user " + user + " in group " + group);
		}
		old.putAll(settings);
		return ResponseEntity.ok(old);
	}

	@DeleteMapping("/group/{group}/user/{user}")
	public ResponseEntity<Map<String, Object>> deleteUser(@PathVariable String group, @PathVariable String user) {
		Map<String, Object> users = users(group);
		Object old = users == null ? null : users.remove(user);
		return old == null ? error(HttpStatus.NOT_FOUND, "no user " + user + " in group " + group) : ResponseEntity.ok((Map<String, Object>) old);
	}

	/**
	 * @return the scheduler's queues, root.GROUP per group, with their used and the cluster's resources
	 */
	@GetMapping("/ws/v1/cluster/scheduler")
	public Map<String, Object> scheduler() {
		long memory = 0, vCores = 0;
		for (Map<String, Object> group : groups.values()) {
			Matcher m = RESOURCES.matcher(String.valueOf(group.get("maxResources")));
			if (m.matches()) {
				memory += Long.parseLong(m.group(1));
				vCores += Long.parseLong(m.group(2));
			}
		}
		List<Map<String, Object>> queues = new ArrayList<Map<String, Object>>();
		for (String group : groups.keySet()) {
			queues.add(AmbariService.map("queueName", "root." + group, "usedResources", AmbariService.map("memory", 0, "vCores", 0),
					"clusterResources", AmbariService.map("memory", memory, "vCores", vCores)));
		}
		// A YARN fair-scheduler answer also gives the scheduler type and the root's own resources
		// and limits, and each queue's minimum, maximum and fair shares. This one holds only
		// names, zero use and the summed totals.
		return AmbariService.map("scheduler", AmbariService.map("schedulerInfo", AmbariService.map("rootQueue",
				AmbariService.map("queueName", "root", "childQueues", queues))));
	}

	@GetMapping("/ws/v1/cluster/inceptor/config")
	public Map<String, Map<String, Object>> inceptorConfigs() {
		return inceptors;
	}

	/**
	 * Keeps the configuration {hostName, sid, config} of an Inceptor server.
	 */
	@PostMapping("/ws/v1/cluster/inceptor/config")
	public Map<String, Object> inceptorConfig(@RequestBody Map<String, Object> body) {
		Map<String, Object> server = inceptor(body);
		server.put("config", body.get("config"));
		return server;
	}

	/**
	 * Runs an operation (start, stop ...) on the Inceptor server {hostName, sid}: it becomes its state.
	 */
	@PostMapping("/ws/v1/cluster/inceptor/operate/{operation}")
	public Map<String, Object> inceptorOperate(@PathVariable String operation, @RequestBody Map<String, Object> body) {
		Map<String, Object> server = inceptor(body);
		server.put("state", operation);
		return server;
	}

	private Map<String, Object> inceptor(Map<String, Object> body) {
		String key = body.get("hostName") + "/" + body.get("sid");
		Map<String, Object> server = inceptors.get(key);
		if (server == null) {
			server = new LinkedHashMap<String, Object>();
			server.put("hostName", body.get("hostName"));
			server.put("sid", body.get("sid"));
			inceptors.put(key, server);
		}
		return server;
	}

	private Map<String, Object> users(String group) {
		Map<String, Object> settings = groups.get(group);
		return settings == null ? null : (Map<String, Object>) settings.get("users");
	}

	private static ResponseEntity<Map<String, Object>> error(HttpStatus status, String message) {
		return ResponseEntity.status(status).body(AmbariService.map("error", message));
	}
}
