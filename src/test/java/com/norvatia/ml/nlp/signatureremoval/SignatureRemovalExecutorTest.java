/*
 * Tests the signature-removal step. One shared executor takes a batch of three emails (plain text,
 * HTML, and one with only a greeting and sign-off) and is expected to return JSON keyed
 * cleanedContent1, cleanedContent2 and so on, numbered from 1 in input order. The other tests call
 * the static helpers directly: greeting and Outlook line stripping, HTML element counting, and the
 * filter's greeting and signature checks.
 */
package com.norvatia.ml.nlp.signatureremoval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvatia.ml.wrapper.api.data.SimpleQueryData;

import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignatureRemovalExecutorTest {

	private static SignatureRemovalExecutor executor;

	@BeforeAll
	static void loadZonerData() throws Exception {
		executor = new SignatureRemovalExecutor();
	}

	@Test
	void executeKeepsOnlyTheBodyOfEachEmail() throws Exception {
		String plain = "Hi John,\n\nThanks for the quick reply on the budget. I have updated the numbers\n"
				+ "and attached the new sheet to this email.\n\n"
				+ "Could you check the travel costs before Friday? Let me know if anything looks off.\n\n"
				+ "Regards,\nMaria Garcia\nSenior Financial Analyst\nPhone: +1 555 123 4567\n";
		String html = "<html><body><div>Hello team,</div><p>The release is planned for Thursday evening.<br>"
				+ "Please finish your reviews by Wednesday.</p><p>Best regards,<br>Anna Lee<br>Release Manager<br>"
				+ "Tel: (020) 7946 0958</p></body></html>";
		String signatureOnly = "Hi all,\n\nCheers,\nJohn Smith\nProduct Manager\n";

		// All three emails go in as one batch with default SRParameters, so each result key's
		// number is its position in the list.
		JSONObject result = executor.execute(new SimpleQueryData(List.of(plain, html, signatureOnly)), new SRParameters(), "")
				.toJSON();

		// Expected body: the "Hi John," greeting, the blank lines between paragraphs, and
		// everything from "Regards," down to the phone line are gone, and no trailing newline is
		// left.
		assertEquals("Thanks for the quick reply on the budget. I have updated the numbers\n"
				+ "and attached the new sheet to this email.\n"
				+ "Could you check the travel costs before Friday? Let me know if anything looks off.",
				result.getString("cleanedContent1"));
		// HTML tags are stripped and a br becomes a newline; the greeting div and the whole "Best
		// regards" paragraph with name, title and phone are removed.
		assertEquals("The release is planned for Thursday evening.\nPlease finish your reviews by Wednesday.",
				result.getString("cleanedContent2"));
		// Greeting plus sign-off alone leaves an empty string, but the key must still exist,
		// because getString throws on a missing key.
		assertEquals("", result.getString("cleanedContent3"));
	}

	@Test
	void greetingAndOutlookLinesAreDroppedFromTheTop() {
		// Leading greeting, blank, "--" and "Good morning" lines are dropped until the first body
		// line; the later "Hi again" survives, and every kept line ends with a newline.
		assertEquals("Thanks for the files.\nHi again\n",
				SignatureRemovalExecutor.greetingHandling("Hi Sam,\n\n--\nGood morning\nThanks for the files.\nHi again"));
		assertEquals("", SignatureRemovalExecutor.greetingHandling("Hello,\n\n"));

		// CRLF endings and whitespace-only lines after the Outlook line are dropped too.
		assertEquals("The report is ready.\n",
				SignatureRemovalExecutor.outlookHandling("Get Outlook for iOS\r\n\r\n  \nThe report is ready."));
		// The Outlook line must match the whole line: with extra text after it, nothing is
		// removed.
		assertEquals("Get Outlook for iOS soon\nok\n", SignatureRemovalExecutor.outlookHandling("Get Outlook for iOS soon\nok"));
	}

	@Test
	void onlyRealHtmlElementsAreCounted() {
		assertEquals(0, SignatureRemovalExecutor.countHtmlElements("Plain text only"));
		// An email address in angle brackets is not counted as an element.
		assertEquals(0, SignatureRemovalExecutor.countHtmlElements("Write to <john.smith@acme.com>"));
		// p and br count once each, giving 2, so closing tags add nothing.
		assertEquals(2, SignatureRemovalExecutor.countHtmlElements("<p>one<br>two</p>"));
	}

	@Test
	void greetingAndSignatureLinesAreRecognised() {
		assertTrue(SignatureRemovalFilter.isGreeting("Hi, John!"));
		assertTrue(SignatureRemovalFilter.isGreeting("good morning"));
		// A line of only punctuation and spaces counts as a greeting.
		assertTrue(SignatureRemovalFilter.isGreeting(" ... "));
		// A greeting followed by more text on the same line is not a greeting.
		assertFalse(SignatureRemovalFilter.isGreeting("Hi John, the files are ready"));
		assertFalse(SignatureRemovalFilter.isGreeting("Regards,"));

		assertTrue(SignatureRemovalFilter.isSignature("Best regards,"));
		assertTrue(SignatureRemovalFilter.isSignature("Thanks John"));
		assertTrue(SignatureRemovalFilter.isSignature("------"));
		assertFalse(SignatureRemovalFilter.isSignature("Thanks for sending the invoice"));
		assertFalse(SignatureRemovalFilter.isSignature("Hi John,"));

		// Signature lines are removed anywhere, not just at the end, and the following body line
		// is kept; unlike greetingHandling, no trailing newline is added.
		assertEquals("Body line\nSecond line", SignatureRemovalFilter.removeSignatures("Body line\nCheers,\nSecond line\n--"));
	}
}
