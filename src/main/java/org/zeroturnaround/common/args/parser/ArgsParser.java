package org.zeroturnaround.common.args.parser;

import java.util.ArrayList;

/**
 * Splits a command line string into arguments, handling quotes
 * and keeping track of the whitespace between them.
 */
public class ArgsParser {
	
	/**
	 * start is the index of the first kept character. end is just past the whitespace that
	 * follows, or the input length for the last argument. value has quote characters removed.
	 */
	public static class ArgWithWhitespace {
		public final int start;
		public int end;
		public final String value;
		
		public ArgWithWhitespace(int start, int end, String value) {
			this.start = start;
			this.end = end;
			this.value = value;
		}
	}

	public static class ParsedArgs {
		public final ArgWithWhitespace[] args;
		public final String separator;
		public ParsedArgs(ArgWithWhitespace[] args, String separator) {
			this.args = args;
			this.separator = separator;
		}
	}
	
	private final ArrayList<ArgWithWhitespace> args = new ArrayList<ArgWithWhitespace>();
	private final String input;
	private final int len;
	private boolean propertySupport;

	private ArgsParser(String input, boolean propertySupport) {
		this.input = input;
		this.propertySupport = propertySupport;
		this.len = input.length();
	}
	
	public static ParsedArgs parse(String input) {
		return parse(input, false);
	}
	
	public static ParsedArgs parse(String input, boolean propertyPatternSupport) {
		ArgsParser parser = new ArgsParser(input, propertyPatternSupport);
		parser.parseArgList();
		// Reuse the whitespace if every gap was identical. If gaps differ, keep the first gap only
		// when it holds a newline, otherwise use a single space.
		String separator = 
			parser.allWsSame ? parser.wsFirst : 
				parser.wsFirst.contains("\n") ? parser.wsFirst : " ";
		return new ParsedArgs(parser.args.toArray(new ArgWithWhitespace[parser.args.size()]), separator);
	}
	
// State for parsing:

	private String wsFirst = " ";
	private boolean wsFirstSet = false;
	private boolean allWsSame = true;
	private StringBuilder ws = new StringBuilder();
	private int argS = 0;
	private StringBuilder arg = new StringBuilder();
	private int loc = 0;
	private char cur = 0;
	private boolean inQuotes = false;
	private boolean inProperty = false;

	private void parseArgList() {
		while (loc < input.length()) {
			int curPos = loc;
			read();
			// A whitespace run is recorded once the next non-whitespace character is read.
			if (!Character.isWhitespace(cur) && ws.length() > 0) {
				// Whitespace is done, let's save it.
				String wsCur = ws.toString();
				if (!wsFirstSet) {
					// first whitespace all set to first argument's ending whitespace
					wsFirst = wsCur;
					wsFirstSet = true;
				}
				else if (!wsFirst.equals(wsCur)) {
					allWsSame = false;
				}
				ws = new StringBuilder();
			}
			// Whitespace inside a ${xxx} property reference does not split arguments
			if (propertySupport) {
				if (cur == '$' && peek() == '{') {
					inProperty = true;
				}
				if (cur == '}') {
					inProperty = false;
				}
			}
			// Checking for quotes and whitespace separators
			if (cur == '\\' && peek() == '"') {
				// escaped quote, skip it to not trigger "in quote" logic
				read();
			}
			else if (cur == '"' && !inQuotes) {
				// Quote characters toggle quoting and are left out of the value.
				inQuotes = true;
				continue;
			}
			else if (cur == '"' && inQuotes) {
				inQuotes = false;
				continue;
			}
			else if (Character.isWhitespace(cur) && !inQuotes && !inProperty) {
				// Whitespace closes the current argument. Further whitespace pushes the previous
				// argument's end past it.
				if (arg.length() > 0) {
					args.add(new ArgWithWhitespace(argS, loc, arg.toString()));
					arg = new StringBuilder();
				} else if (!args.isEmpty()) {
					// update end location of prev args
					args.get(args.size() - 1).end = loc;
				}
				ws.append(cur);
				continue;
			}
			if (arg.length() == 0) {
				// For an argument that opens with a quote, start lands after the quote.
				argS = curPos;
			}
			arg.append(cur);
		}
		// The final argument ends at the input length.
		if (arg.length() > 0) {
			args.add(new ArgWithWhitespace(argS, loc, arg.toString()));
		}
	}

	private char read() {
		cur = peek();
		loc++;
		return cur;
	}

	/**
	 * Returns 0 past the end, so looking ahead from the last character never throws.
	 */
	private char peek() {
		if (loc < len) {
			return input.charAt(loc);
		}
		return 0;
	}
	
	public static String unquote(String arg) {
		// Needs at least two characters, so a lone quote is left as is. "a b" with its quotes
		// becomes a b.
		if (arg.startsWith("\"") && arg.endsWith("\"") && !"\"".equals(arg)) {
			// omit surrounding quotes; inner escaped quotes are left as they are
			arg = arg.substring(1, arg.length() - 1);
		}
		return arg;
	}

	public static void main(String[] args) {
		System.out.println("PROP x: " + System.getProperty("x"));
		System.out.println("PROP y: " + System.getProperty("y"));
		System.out.println("Args (length " + args.length + "):");
		for (String arg : args) {
			System.out.println(arg);
		}
	}
	
}
