/*
 * Tests splitting a command-line string into arguments, and matching arguments shaped as a name, a
 * separator and a value.
 */
package org.zeroturnaround.common.args.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.zeroturnaround.common.args.Arg;
import org.zeroturnaround.common.args.ArgFormatter;
import org.zeroturnaround.common.args.ArgTriple;

public class ArgsParserTest {

  /**
   * Pulls out each parsed argument's value, so a whole parse can be compared as one string.
   */
  private static String[] values(ArgsParser.ParsedArgs parsed) {
    String[] values = new String[parsed.args.length];
    for (int i = 0; i < values.length; i++) {
      values[i] = parsed.args[i].value;
    }
    return values;
  }

  @Test
  public void splitsOnWhitespaceOutsideQuotesAndProperties() {
    // Quotes group words together and are stripped. Escaped quotes inside stay as plain quotes. A
    // run of several spaces separates arguments only once.
    assertEquals("[-Da=b c, -Dq=say \"hi\", x]",
        java.util.Arrays.toString(values(ArgsParser.parse("-Da=\"b c\"  -Dq=\"say \\\"hi\\\"\" x"))));
    // The flag decides whether a ${...} reference stays whole. With true, "${A B}" stays one
    // argument; with false, it is split at its space.
    assertEquals("[-Dp=${A B}, x]", java.util.Arrays.toString(values(ArgsParser.parse("-Dp=${A B} x", true))));
    assertEquals("[-Dp=${A, B}, x]", java.util.Arrays.toString(values(ArgsParser.parse("-Dp=${A B} x", false))));
    // The separator found between arguments is recorded, here a newline.
    assertEquals("\n", ArgsParser.parse("a\nb\nc").separator);
    // A lone quote has no partner, so unquote leaves it as it is.
    assertEquals("\"", ArgsParser.unquote("\""));
  }

  @Test
  public void tripleWithValuesMatchingMatchesOnlyThoseValues() {
    // Restricts the triple to values matching the pattern. The bare name, with no separator and no
    // value, therefore doesn't match.
    ArgTriple<String> none = Arg.triple("-Xshareclasses", ":", "none").withValuesMatching("none");

    assertTrue(none.matches("-Xshareclasses:none"));
    assertFalse(none.matches("-Xshareclasses:name=cache"));
    assertFalse(none.matches("-Xshareclasses"));
    // Reading strips the quotes from the value, and the triple that comes back keeps the value
    // restriction.
    ArgTriple<String> read = none.fromString("-Xshareclasses:\"none\"");
    assertEquals("-Xshareclasses:none", read.asString(ArgFormatter.ID));
    assertFalse(read.matches("-Xshareclasses:other"));
    // An argument with a different name yields null rather than a triple.
    assertNull(none.fromString("-Xmx1g"));
    // A property written without "=" reads as an empty value.
    assertEquals("", Arg.property("app.debug", "yes").fromString("-Dapp.debug").getValue(ArgFormatter.ID));
  }
}
