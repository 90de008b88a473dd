/*
 * A merged mapper whose single member is added at construction; MergedDataBinderMapper consults
 * its members for each layout id.
 */
package androidx.databinding;

/**
 * The mapper DataBindingUtil loads by this name: it hands every layout of this library to
 * com.valdano.intent.sdk.DataBinderMapperImpl (and, through it, to the adapters' mapper).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.valdano.intent.sdk.DataBinderMapperImpl());
    }
}
