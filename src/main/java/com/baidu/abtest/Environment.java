package com.baidu.abtest;

/**
 * The A/B-test environment that ExperimentManager.setEnvironment hands to EnvironmentHolder.
 */
public class Environment {
}
