// Stand-in for Fabric's kit type (a crash-report service that this build cannot reach).
package io.fabric.sdk.android;

public abstract class Kit {
}
