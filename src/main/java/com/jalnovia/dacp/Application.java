/*
 * Starts the program as a Spring Boot application that scans components, JPA entities and
 * repositories across all of com.jalnovia.dacp, and turns on scheduled tasks.
 */
package com.jalnovia.dacp;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.scheduling.annotation.EnableScheduling;

@SpringBootApplication(scanBasePackages = "com.jalnovia.dacp")
@EntityScan("com.jalnovia.dacp")
@EnableJpaRepositories("com.jalnovia.dacp")
@EnableScheduling
public class Application {

	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}
}
