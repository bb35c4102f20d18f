package org.zeroturnaround.common.args.store;

import java.util.List;

import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.args.IArgument;

/**
 * @param <T> the original underlying type
 * @param <U> the type of the other stores used.
 */
public abstract class CompositeArgStore<T, U> implements IArgStore<T> {
    
    protected IArgStore<U> original;
    
    /**
     * Subclasses may pass null here and assign original later, as long as it is set before any
     * lookup or apply runs.
     */
    public CompositeArgStore(IArgStore<U> original) {
        this.original = original;
    }
    
    /**
     * Lookups go straight to the wrapped store; only apply is left to each subclass.
     */
    public Maybe<IArgument> findFirst(IArgument target) {
        return original.findFirst(target);
    }
    
    public List<IArgument> findAll(IArgument target) {
        return original.findAll(target);
    }
    
    public boolean contains(IArgument target) {
        return original.contains(target);
    }
    
}
