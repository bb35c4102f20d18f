package org.zeroturnaround.common.args.store;

import java.util.List;

import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.IArgument;

/**
 * An argument store provides the means for manipulating the line of
 * arguments that might be in a script, configuration file and so forth.
 */
public interface IArgStore<T> {
    
    /**
     * Changes are applied and the new result is transformed to an underlying meaningful type. 
     */
    T apply(ArgChanges changes);
    
    /**
     * Finds the first argument matching the target.
     */
    Maybe<IArgument> findFirst(IArgument target);
    
    /**
     * Finds all arguments matching the target.
     */
    List<IArgument> findAll(IArgument target);
    
    /**
     * Returns true if an argument matching the target can be found.
     */
    boolean contains(IArgument target);
    
}
