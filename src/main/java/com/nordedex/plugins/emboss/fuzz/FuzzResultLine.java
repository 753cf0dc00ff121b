/*
 * Parses one whitespace-separated hit line that must have at least five tokens. Tokens 0 and 1 are
 * the start and end positions, the second-to-last token is the mismatch count, and the matched
 * text runs from token 2 to the third-to-last token. A "." in any numeric field reads as 0.
 */
package com.nordedex.plugins.emboss.fuzz;

import com.nordedex.geneious.publicapi.plugin.DocumentOperationException;
import com.nordedex.geneious.publicapi.utilities.StringUtilities;

import java.util.Arrays;

class FuzzResultLine {
    private final String[] tokens;
    private final String line;

    FuzzResultLine(String outputString) throws DocumentOperationException {
        this.line = outputString;
        // Trimming first keeps leading spaces from producing an empty first token, which would
        // shift every index.
        this.tokens = outputString.trim().split("\\s+");
        if(tokens.length < 5) {
            throw new DocumentOperationException("Should be at least 5 tokens on line: "+outputString);
        }
    }

    int getFrom()throws DocumentOperationException {
        return parsePosition(getToken(tokens, 0));
    }

    int getTo()throws DocumentOperationException {
        return parsePosition(getToken(tokens, 1));
    }

    String getMatchedText() {
        // With exactly five tokens the match is just token 2.
        if(tokens.length == 5) {
            return tokens[2];
        }
        // With more tokens the match runs from the first occurrence of token 2 to the end of the
        // last occurrence of the third-to-last token, keeping inner spacing: "1 6 AB  CD 0 x"
        // yields "AB  CD" with mismatch count 0.
        int startOfMatch = line.indexOf(tokens[2]);
        String lastToken = tokens[tokens.length - 3];
        int endOfMatch = line.lastIndexOf(lastToken)+lastToken.length();
        return line.substring(startOfMatch, endOfMatch);
    }

    int getMismatches()  throws DocumentOperationException {
        return parsePosition(getToken(tokens, tokens.length - 2));
    }

    private static String getToken(String[] tokens, int position) throws DocumentOperationException {
        if(position >= tokens.length) {
            throw new DocumentOperationException("No token "+position+" on line: "+StringUtilities.join(" ", Arrays.asList(tokens)));
        }
        return tokens[position];
    }

    private static int parsePosition(String position)  throws DocumentOperationException  {
        // A "." position maps to 0 instead of raising a parse error.
        if(".".equals(position)) {
            return 0;
        }
        try {
            return Integer.parseInt(position);
        } catch (NumberFormatException e) {
            throw new DocumentOperationException(e.getMessage(), e);
        }
    }
}
