/*
 * Holds an optional message sender that is set after construction, and forwards each token to it.
 * Until a sender is set, sends do nothing and raise no error.
 */
package com.torneno.fullobjectdependency.manager;

import com.torneno.fullobjectdependency.messaging.DependencyCalculationMessageToken;

public class DependencyCalculationManager {

    private DependencyCalculationMessageSender dependencyCalculationMessageSender;

    public void setDependencyCalculationMessageSender(DependencyCalculationMessageSender dependencyCalculationMessageSender) {
        this.dependencyCalculationMessageSender = dependencyCalculationMessageSender;
    }

    public void sendDependencyCalculationMessage(DependencyCalculationMessageToken token) throws Exception {
        // A null sender means setDependencyCalculationMessageSender has not run yet. The token is
        // then dropped quietly instead of failing the caller.
        if (dependencyCalculationMessageSender != null) {
            dependencyCalculationMessageSender.sendDependencyCalculationMessage(token);
        }
    }
}
