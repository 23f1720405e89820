package com.jalnovia.dacp.dataex.domain.user.repos;

import com.jalnovia.dacp.dataex.domain.user.models.DataExUser;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

/**
 * @ClassName DataExUserRepository
 *
 */
@Repository
public interface DataExUserRepository extends JpaRepository<DataExUser, String>{
	
	
}
