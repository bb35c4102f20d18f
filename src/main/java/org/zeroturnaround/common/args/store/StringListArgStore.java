/*
 * Applies argument changes to a list of separate argument strings. apply copies the original list,
 * drops every entry matched by any change, then puts the rendered additions at the front. The
 * stored list is only read, so lookups see the original entries rather than any applied result.
 */
package org.zeroturnaround.common.args.store;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.ArgFormatter;
import org.zeroturnaround.common.args.IArgument;

public class StringListArgStore implements IArgStore<List<String>> {
    
    private final List<String> original;
    
    private final ArgFormatter formatter;
    
    public StringListArgStore(List<String> original, ArgFormatter formatter) {
        this.original = original;
        this.formatter = formatter;
    }
    
    public List<String> apply(ArgChanges changes) {
        List<String> result = new ArrayList<String>(original);
        applyRemovals(changes, result);
        applyAdditions(changes, result);
        return result;
    }
    
    private void applyRemovals(ArgChanges changes, List<String> result) {
        List<IArgument> allChanges = changes.all();
        
        // Iterator.remove deletes entries during the scan. The break matters because a second
        // iter.remove for the same entry would throw IllegalStateException.
        Iterator<String> iter = result.iterator();
        while (iter.hasNext()) {
            String exArg = iter.next();
            for (IArgument arg : allChanges) {
                if (arg.matches(exArg)) {
                    iter.remove();
                    break;
                }
            }
        }
    }
    
    private void applyAdditions(ArgChanges changes, List<String> result) {
        for (IArgument arg : changes.additions) {
            String rendered = arg.asString(formatter);
            // Inserting at index 0 reverses the order: additions a then b on [x] give [b, a, x].
            result.add(0, rendered);
        }
    }
    
    public boolean contains(IArgument target) {
        return findFirst(target).isDefined();
    }
    
    public Maybe<IArgument> findFirst(IArgument target) {
        // Scans the original list in list order, not a result of apply.
        for (String arg : original) {
            if (target.matches(arg)) {
                return Maybe.some(target.fromString(arg));
            }
        }
        return Maybe.none();
    }
    
    public List<IArgument> findAll(IArgument target) {
        List<IArgument> foundArgs = new ArrayList<IArgument>();
        for (String arg : original) {
            if (target.matches(arg)) {
                foundArgs.add(target.fromString(arg));
            }
        }
        return foundArgs;
    }
    
}
