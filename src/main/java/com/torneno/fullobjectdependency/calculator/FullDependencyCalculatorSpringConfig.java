/*
 * Spring configuration that exposes the calculator as a bean, taking its dependents lookup,
 * precedents lookup and limits from beans of those three types in the context.
 */
package com.torneno.fullobjectdependency.calculator;

import com.torneno.fullobjectdependency.common.FullObjectDependencyConfiguration;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class FullDependencyCalculatorSpringConfig {

    @Bean
    public FullDependencyCalculator fullDependencyCalculator(GetDependentsFunction getDependentsFunction,
        GetPrecedentsFunction getPrecedentsFunction, FullObjectDependencyConfiguration fullObjectDependencyConfiguration) {
        return new FullDependencyCalculator(getDependentsFunction, getPrecedentsFunction, fullObjectDependencyConfiguration);
    }
}
