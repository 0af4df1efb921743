package provider

/** 值提供者。 */
interface ValueProvider
