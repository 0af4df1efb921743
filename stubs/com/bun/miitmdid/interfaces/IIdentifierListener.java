// Stand-in for the MSA device-identifier (OAID) SDK's listener (MSA SDK, not served by Maven Central).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
}
