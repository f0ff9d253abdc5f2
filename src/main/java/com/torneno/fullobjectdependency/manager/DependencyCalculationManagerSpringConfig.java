/*
 * Spring configuration that creates the manager bean with no sender. The sender bean attaches
 * itself to this bean later.
 */
package com.torneno.fullobjectdependency.manager;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DependencyCalculationManagerSpringConfig {

    @Bean
    public DependencyCalculationManager dependencyCalculationManager() {
        return new DependencyCalculationManager();
    }
}
