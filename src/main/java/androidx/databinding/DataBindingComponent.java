package androidx.databinding;

/**
 * Holder of binding adapter instances. The runtime library refers to it but does not ship it; this
 * library's bindings use only static adapters, so it declares no getters.
 */
public interface DataBindingComponent {
}
