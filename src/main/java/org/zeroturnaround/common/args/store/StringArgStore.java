/*
 * Edits a single argument string by text offsets. The constructor parses it once into arguments
 * with start and end positions plus the separator in use. apply works on a copy of the original:
 * it deletes matched ranges, prepends additions, then trims the result. Lookups read the parsed
 * original, so apply leaves the store unchanged, later queries do not see its result, and every
 * apply starts from the same text.
 */
package org.zeroturnaround.common.args.store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.zeroturnaround.common.Maybe;
import org.zeroturnaround.common.args.ArgChanges;
import org.zeroturnaround.common.args.ArgFormatter;
import org.zeroturnaround.common.args.IArgument;
import org.zeroturnaround.common.args.parser.ArgsParser;

public class StringArgStore implements IArgStore<String> {
    
    private final String original;
    
    private final ArgsParser.ParsedArgs parsed;
    
    private final ArgFormatter formatter;
    
    public StringArgStore(String original) {
        // Defaults to quoted rendering with property support off.
        this(original, ArgFormatter.QUOTED, false);
    }
    
    public StringArgStore(String original, ArgFormatter formatter, boolean propertySupport) {
        this.original = original;
        this.formatter = formatter;
        this.parsed = ArgsParser.parse(original, propertySupport);
    }
    
    public String apply(ArgChanges changes) {
        StringBuilder result = new StringBuilder(original);
        applyRemovals(changes, result);
        applyAdditions(changes, result);
        return result.toString().trim();
    }
    
    private void applyRemovals(ArgChanges changes, StringBuilder result) {
        List<IArgument> allChanges = changes.all();
        
        List<ArgsParser.ArgWithWhitespace> orderedRemovals = new ArrayList<ArgsParser.ArgWithWhitespace>();
        // An existing argument is queued once when any change matches it. The break keeps it from
        // being queued again for a second matching change.
        for (ArgsParser.ArgWithWhitespace exArg : parsed.args) {
            for (IArgument arg : allChanges) {
                if (arg.matches(exArg.value)) {
                    orderedRemovals.add(exArg);
                    break;
                }
            }
        }
        
        // delete from the end so earlier offsets stay valid
        Collections.sort(orderedRemovals, new Comparator<ArgsParser.ArgWithWhitespace> () {
            public int compare(ArgsParser.ArgWithWhitespace o1, ArgsParser.ArgWithWhitespace o2) {
                // Reverses the comparison so removals are sorted by descending start. For example,
                // ranges 0-5 and 6-10 are deleted as 6-10 then 0-5. Deleting 0-5 first would shift
                // the second range to 1-5.
                return Integer.valueOf(o2.start).compareTo(o1.start);
            }
        });
        
        for (ArgsParser.ArgWithWhitespace removal : orderedRemovals) {
            result.delete(removal.start, removal.end);
        }
    }
    
    private void applyAdditions(ArgChanges changes, StringBuilder result) {
        // Each addition goes to position 0, so additions a then b produce b, separator, a,
        // separator, rest. The separator is skipped only while the builder is empty.
        for (IArgument arg : changes.additions) {
            String rendered = arg.asString(formatter);
            if (result.length() > 0) {
                result.insert(0, parsed.separator);
            }
            result.insert(0, rendered);
        }
    }
    
    public boolean contains(IArgument target) {
        return findFirst(target).isDefined();
    }
    
    public Maybe<IArgument> findFirst(IArgument target) {
        for (ArgsParser.ArgWithWhitespace exArg : parsed.args) {
            if (target.matches(exArg.value)) {
                return Maybe.some(target.fromString(exArg.value));
            }
        }
        return Maybe.none();
    }
    
    public List<IArgument> findAll(IArgument target) {
        List<IArgument> foundArgs = new ArrayList<IArgument>();
        for (ArgsParser.ArgWithWhitespace exArg : parsed.args) {
            if (target.matches(exArg.value)) {
                foundArgs.add(target.fromString(exArg.value));
            }
        }
        return foundArgs;
    }
    
    public String original() {
        return original;
    }
    
}
