// Stand-in for Fabric (not served): a reporting kit passed to Fabric.with.
package io.fabric.sdk.android;

public abstract class Kit {
}
