package com.jalnovia.dacp.cluster;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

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
 * Stand-in for Ranger's policy REST API (the access-policy server of a cluster, not rebuilt here), the calls
 * of the tenant policy screens and the Hive table grants (dps Ocdp4ResAllocationController, setting
 * com.jalnovia.dacp.dps.ocdp4.rangerUrl = this program + "/stubs/ranger/service/public/v2/api/policy"). It
 * keeps the policies in memory: a new one gets an id and version 1, a policy name is used once per service,
 * an update raises the version.
 */
@RestController
@RequestMapping("/stubs/ranger/service/public/v2/api/policy")
public class RangerService {

	private final Map<Long, Map<String, Object>> policies = new ConcurrentHashMap<Long, Map<String, Object>>();

	private final AtomicLong ids = new AtomicLong();

	@PostMapping
	public synchronized ResponseEntity<Map<String, Object>> create(@RequestBody Map<String, Object> policy) {
		// Ranger also refuses a policy whose resources match another policy of the service. This
		// stub checks only the name, and only on create.
		for (Map<String, Object> p : policies.values()) {
			if (p.get("name").equals(policy.get("name")) && p.get("service").equals(policy.get("service"))) {
				return error(HttpStatus.BAD_REQUEST, "policy-name=" + policy.get("name") + " already exists in service " + policy.get("service"));
			}
		}
		long id = ids.incrementAndGet();
		policy.put("id", id);
		policy.put("version", 1);
		policies.put(id, policy);
		return ResponseEntity.ok(policy);
	}

	@GetMapping("/{id}")
	public ResponseEntity<Map<String, Object>> get(@PathVariable long id) {
		Map<String, Object> policy = policies.get(id);
		return policy == null ? notFound(id) : ResponseEntity.ok(policy);
	}

	@PutMapping("/{id}")
	public synchronized ResponseEntity<Map<String, Object>> update(@PathVariable long id, @RequestBody Map<String, Object> policy) {
		Map<String, Object> old = policies.get(id);
		if (old == null) {
			return notFound(id);
		}
		policy.put("id", id);
		policy.put("version", ((Number) old.get("version")).intValue() + 1);
		policies.put(id, policy);
		return ResponseEntity.ok(policy);
	}

	@DeleteMapping("/{id}")
	public ResponseEntity<Map<String, Object>> delete(@PathVariable long id) {
		return policies.remove(id) == null ? notFound(id) : ResponseEntity.noContent().<Map<String, Object>> build();
	}

	private static ResponseEntity<Map<String, Object>> notFound(long id) {
		return error(HttpStatus.NOT_FOUND, "Data Not Found for given Id: " + id);
	}

	private static ResponseEntity<Map<String, Object>> error(HttpStatus status, String message) {
		return ResponseEntity.status(status).body(AmbariService.map("statusCode", 1, "msgDesc", message));
	}
}
