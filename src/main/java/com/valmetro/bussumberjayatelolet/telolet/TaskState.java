/*
 * States a background task can be in: waiting, running, done, failed, cancelled.
 */
package com.valmetro.bussumberjayatelolet.telolet;

public enum TaskState {
    PENDING, RUNNING, DONE, ERROR, CANCELLED
}
