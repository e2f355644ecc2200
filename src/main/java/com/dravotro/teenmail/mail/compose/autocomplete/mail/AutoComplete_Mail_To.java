/*
 * Turns typed or picked email addresses into chips. Each chip is an ImageSpan showing a rendered
 * bitmap of its text, plus a ClickableSpan over the same range. Typing a space, or picking a
 * suggestion whose terminator adds one, makes the text watcher call addOrCheckSpannable. That
 * method finds the token after the last chip or comma, validates it or checks it for duplicates,
 * and posts the rebuilt text back through setSpannableText. isTextAdditionInProgress keeps the
 * watcher from re-entering while that posted setText runs, and resetFlags clears it afterwards,
 * while the static selectedContact map links each chip's text to its address.
 */
package com.dravotro.teenmail.mail.compose.autocomplete.mail;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravotro.teenmail.R;
import com.dravotro.teenmail.mail.Address;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class AutoComplete_Mail_To extends MultiAutoCompleteTextView {

	/**
	 * Static, so every instance of this field shares one map. Keys are chip text (a display name,
	 * or the address itself) and values are addresses. Entries come from suggestion picks,
	 * validated typing and addAddressChip, and are removed in deleteFromHashMap.
	 */
	public static HashMap<String, String> selectedContact = new HashMap<String, String>();

	private Context context;
	private LayoutInflater layoutInflater;
	public boolean isCharaterAdded = true;
	private String addedString;
	/**
	 * When true, the watcher takes the end of the text as the cursor instead of the selection end;
	 * resetFlags clears it.
	 */
	public boolean isContactAddedFromDb = false;
	/**
	 * True while a chip is being built or a deletion is pending, so the watcher ignores the text
	 * changes these make; cleared by resetFlags or by deleteSelectedChip's delayed step.
	 */
	public boolean isTextAdditionInProgress = false;
	/**
	 * False right after replaceText, so the next chip is checked for duplicates in selectedContact
	 * instead of validated as an address.
	 */
	public boolean checkValidation = true;
	public boolean isTextDeletedFromTouch = false;
	private String userInputString;
	/**
	 * Text length seen at the last change; the watcher only builds chips when the text has grown
	 * past it, so deletions never create chips.
	 */
	private int stringLength = 0;
	private boolean isDuplicate = false;
	/**
	 * Set when a space starts chip building and cleared by the next growing change; it stops the
	 * focus listener from appending a space during that time.
	 */
	private boolean isBuildingChip = false;
	/**
	 * Pixel width of the default display, read by getBitmapFromText to pick the chip text size.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;

	public AutoComplete_Mail_To(Context context) {
		super(context);
		init(context);
	}

	public AutoComplete_Mail_To(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoComplete_Mail_To(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		Point size = new Point();
		WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Display.getSize needs API 13; older releases read width and height directly from the
		// Display.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			w.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			Display d = w.getDefaultDisplay();
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();
		}

		addTextChangedListener(textWatcher);
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!TextUtils.isEmpty(getText().toString())) {
					// Puts the cursor one character before the end; the emptiness check keeps this
					// from becoming setSelection(-1).
					setSelection(getText().length() - 1);
				}
				requestFocus();
			}
		});

		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!isBuildingChip) {
					if (!hasFocus) {
						// The appended space looks like a typed separator to the watcher, so
						// pending text becomes a chip when focus leaves; skipped while a chip is
						// being built so the two don't overlap.
						append(" ");
					} else {
						requestFocus();
					}
				}
			}
		});
		setThreshold(0);
		// Tokens are separated by spaces, and SpaceTokenizer gives a picked suggestion a trailing
		// space, which is what starts chip building.
		setTokenizer(new SpaceTokenizer());
		
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's items must be Contact objects or this cast fails; the trimmed name
				// is recorded against the trimmed address.
				Contact contact = (Contact) parent.getItemAtPosition(position);
				selectedContact.put(contact.contactName.trim(), contact.email.trim());				
			}
		});

	}

	private TextWatcher textWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			addedString = s.toString();
			int cursorPosition;
			if (!isTextAdditionInProgress) {
				if (stringLength < addedString.length()) {
					isBuildingChip = false;
					if (!TextUtils.isEmpty(addedString)) {
						if (isContactAddedFromDb) {
							cursorPosition = addedString.length();
						} else {
							cursorPosition = getSelectionEnd();
						}
						// Keeps charAt(cursorPosition - 1) from reading index -1 when the cursor is at 0.
						if (cursorPosition < 1) {
							cursorPosition = 1;
						}
						if (Character.toString(addedString.charAt(cursorPosition-1)).equals(" ")) {
							// Set before the call so the setText that setSpannableText posts does
							// not re-enter here.
							isTextAdditionInProgress = true;
							isBuildingChip  = true;
							addOrCheckSpannable(s, cursorPosition);
						}
					}
				}
			}
			// Updated on every change, including ignored ones, so the next comparison uses the
			// current length.
			stringLength = addedString.length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void replaceText(CharSequence text) {
        // Marks a suggestion pick, so the chip that this replacement triggers is duplicate-checked
        // rather than validated.
        checkValidation = false;
        super.replaceText(text);
    }

	/**
	 * This method add or checks the span
	 * */
	public void addOrCheckSpannable(CharSequence s, int startIndex) {
		// Works in two modes. With s null (from onFocusChanged) it only checks the text up to the
		// cursor in a builder copy. Otherwise startIndex is the position just after the typed
		// space, and the token before that space becomes a chip.
		boolean checkSpannable = false;
		int selectionEnd;
		String overallString;
		if (s == null) {
			checkSpannable = true;
			s = getText();
			selectionEnd = getSelectionEnd();		
			// Raised to 1 so the comma scan below starts no lower than index 0.
			if(selectionEnd < 1){
				selectionEnd = 1;
			}
			overallString = getText().toString();
			
			if (TextUtils.isEmpty(overallString)) {
				return;
			}
		} else {
			overallString = s.toString();
			selectionEnd = startIndex - 1;
		}
		// Stays at the start of the text when no comma precedes selectionEnd.
		int tokenStart = 0;
		for (int i = selectionEnd -1; i >= 0; i--) {
			if (Character.valueOf(overallString.charAt(i)) == ',') {
				tokenStart = i + 1;
				break;
			}
		}

		SpannableStringBuilder ssb = new SpannableStringBuilder(s);
		boolean cursorInsideText;
		int cursorCurrentPoint = getSelectionEnd();

		// A cursor before the end means text is being added among existing chips, so only chips
		// before the cursor count.
		if (cursorCurrentPoint < overallString.length()) {
			cursorInsideText = true;
		} else {
			cursorInsideText = false;
		}

		ClickableSpan[] spans;
		if (cursorInsideText) {
			spans = ssb.getSpans(0, selectionEnd, ClickableSpan.class);
		} else {
			spans = ssb.getSpans(0, ssb.length(), ClickableSpan.class);
		}
		boolean spaceInserted = false;
		// Chips take precedence over commas: the token starts at the end of the furthest chip
		// found.
		if (spans.length > 0) {
			ClickableSpan span = spans[0];
			
			int maxEnd = 0;
			
			for (int idx = 0; idx < spans.length; idx++) {
				 span= spans[idx];
				int end = ssb.getSpanEnd(span);
				if (maxEnd < end) {
					maxEnd = end;					
				}
			}
			tokenStart= maxEnd;
			
			// Right after a chip, a comma is stepped over. Any other character gets a space
			// inserted in the builder, which shifts positions by one in the builder but not in
			// overallString.
			if(tokenStart<overallString.length()){
				if (Character.valueOf(overallString.charAt(tokenStart)) == ',') {
					tokenStart += 1;
				} else {
					ssb.insert(tokenStart, " ");
					tokenStart += 1;
					selectionEnd += 1; // length increases by 1 now
					spaceInserted = true;
				}
			}	
		}
		
		if (selectionEnd > -1 && tokenStart > -1) {
			if (checkSpannable) {
				ClickableSpan[] spansToApply ;
				if (spaceInserted) {
					spansToApply = ssb.getSpans(tokenStart - 1,selectionEnd - 1, ClickableSpan.class);					
				} else {
					spansToApply = ssb.getSpans(tokenStart, selectionEnd, ClickableSpan.class);
				}
				// Focus mode: text between the token start and the cursor with no ClickableSpan on
				// it is removed from the builder; with spaceInserted the range is looked up one
				// position earlier.
				if((spansToApply.length <= 0) && (selectionEnd > tokenStart)) {
						ssb.replace(tokenStart, selectionEnd, "");
				}
			} else {
				// Skips when selectionEnd is between tokenStart - 2 and tokenStart, meaning no token
				// characters are there.
				if (Math.abs((tokenStart - 1) - selectionEnd) > 1) {
					if (spaceInserted) {
						// overallString lacks the inserted space, so the token starts one earlier there.
						userInputString = overallString.substring(tokenStart - 1, selectionEnd - 1).trim();
					} else {
						userInputString = overallString.substring(tokenStart, selectionEnd);
					}
					if (userInputString.length() == 0) {
						// The token held only spaces; the +1 also removes the separator space
						// after it.
						ssb.replace(tokenStart, selectionEnd + 1, "");
					} else {
						// A trailing space means the token was read one position late, so it is
						// taken again one character earlier when both indexes stay non-negative.
						if (userInputString.charAt(userInputString.length() - 1) == ' ') {
							if((tokenStart - 1 >= 0) && (selectionEnd - 1 >= 0)){
							   userInputString = overallString.substring(tokenStart - 1,selectionEnd - 1);
							}
						}
						if (checkValidation) {
							// A valid address is recorded under itself and gets an image chip and
							// a tappable span over the same range; an invalid token is deleted
							// from the text.
							if (EmailValidator.validate(userInputString.trim())) {
								selectedContact.put(userInputString, userInputString);
								// The bitmap is drawn from the token with one space before it and
								// two after, so the chip image carries that padding.
								BitmapDrawable bmpDrawable = getBitmapFromText(" " + userInputString + "  ");
								bmpDrawable.setBounds(0, 0,bmpDrawable.getIntrinsicWidth(),
										bmpDrawable.getIntrinsicHeight());
								ssb.setSpan(new ImageSpan(bmpDrawable), tokenStart,selectionEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								// LinkMovementMethod is what delivers taps to the chips'
								// ClickableSpans.
								setMovementMethod(LinkMovementMethod.getInstance());

								ClickableSpan clickSpan = new ClickableSpan() {
									// Captured when the span is created because userInputString is
									// a field that the next chip overwrites.
									private final String address = userInputString.trim();
									private boolean flagContact = false;

									@Override
									public void onClick(View widget) {
										// first tap on this chip offers to save its address, the next one removes it
										if (!flagContact) {
											Intent intent = new Intent(	android.content.Intent.ACTION_INSERT_OR_EDIT);
											intent.setType(android.provider.ContactsContract.Contacts.CONTENT_ITEM_TYPE);
											intent.putExtra(android.provider.ContactsContract.Intents.Insert.EMAIL, address);
											intent.putExtra(Email.TYPE, Email.TYPE_WORK);
											context.startActivity(intent);
											flagContact = true;
										} else {
											deleteSelectedChip();
											flagContact = false;
										}
									}
								};
								ssb.setSpan(clickSpan, tokenStart, selectionEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							} else {
								ssb.replace(tokenStart, selectionEnd, "");
							}
						} else {
							// Picked suggestions skip address validation; one whose text is
							// already a key of selectedContact is removed instead of chipped.
							checkHashMap(userInputString.trim());
							if (isDuplicate) {
								ssb.replace(tokenStart, selectionEnd, "");
								isDuplicate = false;
							} else {
								BitmapDrawable bmpDrawable = getBitmapFromText(" "
										+ userInputString + "  ");
								bmpDrawable.setBounds(0, 0,
										bmpDrawable.getIntrinsicWidth(),
										bmpDrawable.getIntrinsicHeight());
								ssb.setSpan(
										new ImageSpan(bmpDrawable), tokenStart,
										selectionEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

								setMovementMethod(LinkMovementMethod
										.getInstance());

								// These chips have no contact step: a single tap deletes them.
								ClickableSpan clickSpan = new ClickableSpan() {
									@Override
									public void onClick(View widget) {
										deleteSelectedChip();
									}
								};
								ssb.setSpan(clickSpan, tokenStart, selectionEnd,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					}
				}
				// The rebuilt text is applied later, outside the watcher callback that led here.
				setSpannableText(ssb);
			}
		}
	}

	/**
	 * Sets isDuplicate only to true and never back to false; the caller resets it. A toast is
	 * shown for each matching key.
	 */
	public void checkHashMap(String s) {
		HashMap<String, String> selectedContactClone = (HashMap<String, String>) selectedContact.clone();
		for (Map.Entry<String, String> entry : selectedContactClone.entrySet()) {
			if (s.equals(entry.getKey())) {
				isDuplicate = true;
				Toast.makeText(getContext(),"An email is readly", Toast.LENGTH_LONG).show();
			}
		}
		selectedContactClone.clear();

	}

	/**
	 * Applies the text 20 ms later on a Handler of the calling thread. The setText fires the
	 * watcher again, but isTextAdditionInProgress is still true, so no chip is rebuilt; resetFlags
	 * runs only afterwards, and the cursor goes to the end.
	 */
	public void setSpannableText(final Spannable ssb) {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				setText(ssb);
				setSelection(getText().toString().length());
				resetFlags();
			}
		}, 20);		
	}

	/**
	 * Adds a chip for an Address, labelled with its personal name if present and otherwise with
	 * the address. The map entry links that label to the address for the chip's contact step. The
	 * chip replaces the current selection, whose ends may come in either order (hence min and
	 * max).
	 */
	public void addAddressChip(Address address) {
		String chipText = null;
		if (address.getPersonal() != null) {
			chipText = address.getPersonal();
			selectedContact.put(chipText, address.getAddress());
		} else {
			chipText = address.getAddress();
			selectedContact.put(chipText, chipText);
		}

		int[] selectionStartAndEnd = getSelectionStartAndEnd();
		int selectionStart = selectionStartAndEnd[0];
		int selectionEnd = selectionStartAndEnd[1];
		BitmapDrawable bitmapDrawable = getBitmapFromText(chipText);
		SpannableStringBuilder spannableStringBuilder = addSpanText(chipText,
				bitmapDrawable);
		getText().replace(Math.min(selectionStart, selectionEnd),
				Math.max(selectionStart, selectionEnd), spannableStringBuilder,
				0, spannableStringBuilder.length());
		requestFocus();
		setSelection(getText().toString().length());
	}

	/**
	 * Returns a builder holding only chipText, with an ImageSpan using the drawable at its
	 * intrinsic size and a ClickableSpan over the same whole range.
	 */
	public SpannableStringBuilder addSpanText(String chipText, BitmapDrawable bd) {
		bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		spannableStringBuilder.append(chipText);
		// The builder starts empty, so the span covers exactly chipText, from 0 to chipText.length().
		spannableStringBuilder.setSpan(new ImageSpan(bd),
				spannableStringBuilder.length() - chipText.length(),
				spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		setMovementMethod(LinkMovementMethod.getInstance());

		ClickableSpan clickSpan = new ClickableSpan() {
			// Looked up when the span is built, so chipText must already be a key of
			// selectedContact, as addAddressChip ensures.
			private final String address = selectedContact.get(chipText);
			private boolean flagContact = false;

			@Override
			public void onClick(View widget) {
				// first tap on this chip offers to save its address, the next one removes it
				if (!flagContact) {
					Intent intent = new Intent(
							android.content.Intent.ACTION_INSERT_OR_EDIT);
					intent.setType(android.provider.ContactsContract.Contacts.CONTENT_ITEM_TYPE);
					intent.putExtra(android.provider.ContactsContract.Intents.Insert.EMAIL, address);
					intent.putExtra(Email.TYPE, Email.TYPE_WORK);
					context.startActivity(intent);
					flagContact = true;
				} else {
					deleteSelectedChip();
					flagContact = false;
				}
			}
		};
		spannableStringBuilder.setSpan(clickSpan,
				spannableStringBuilder.length() - chipText.length(),
				spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spannableStringBuilder;
	}

	private void deleteSelectedChip() {
		int[] selectionStartAndEnd = getSelectionStartAndEnd();
		int selectionStart = selectionStartAndEnd[0];
		int selectionEnd = selectionStartAndEnd[1];
		final SpannableStringBuilder sb = new SpannableStringBuilder(getText());
		String deletedSubString = sb
				.subSequence(Math.min(selectionStart, selectionEnd),
						Math.max(selectionStart, selectionEnd)).toString()
				.trim();
		deleteFromHashMap(deletedSubString);
		boolean hasCommaAtLast = true;
		try {
			// throws when there is no character after the selection
			String stringCommaValue = sb
					.subSequence(Math.min(selectionStart, selectionEnd + 1),
							Math.max(selectionStart, selectionEnd + 1))
					.toString();
		} catch (Exception e) {
			hasCommaAtLast = false;
		}
		sb.replace(
				Math.min(selectionStart, hasCommaAtLast ? selectionEnd + 1
						: selectionEnd),
				Math.max(selectionStart, hasCommaAtLast ? selectionEnd + 1
						: selectionEnd), "");

		// The cut text is set 10 ms later. After another 50 ms the flags and stringLength are
		// brought in line with the shorter text, and LinkMovementMethod is set again.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				setText(sb);
				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					public void run() {
						isTextAdditionInProgress = false;
						stringLength = getText().toString().length();
						isTextDeletedFromTouch = false;
						setMovementMethod(LinkMovementMethod.getInstance());
					}
				}, 50);
			}
		}, 10);

	}

	/**
	 * Removes every key whose trimmed form equals subString; looping over a clone lets entries be
	 * removed from selectedContact without a ConcurrentModificationException.
	 */
	private void deleteFromHashMap(String subString) {
		HashMap<String, String> selectedContactClone = (HashMap<String, String>) selectedContact
				.clone();
		for (Map.Entry<String, String> entry : selectedContactClone.entrySet()) {
			if (subString.equals(entry.getKey().trim())) {
				selectedContact.remove(entry.getKey());
			}
		}
		selectedContactClone.clear();
	}

	/**
	 * The vtm_message_compose_boder_email layout must have a TextView as its root. Text size is 22
	 * on displays wider than 480 pixels and 13 otherwise; setTextSize without a unit uses scaled
	 * pixels.
	 */
	private BitmapDrawable getBitmapFromText(String message) {
		TextView textView = (TextView) layoutInflater.inflate(
				R.layout.vtm_message_compose_boder_email, null);
		textView.setText(message);
		if(screenWidth > 480){
			textView.setTextSize(22);
		} else {
			textView.setTextSize(13);
		}		
		return (BitmapDrawable) extractBitmapFromTextView(
				textView);
	}

	/**
	 * Measures the view with no size limit so it takes its content size, then lays it out at that
	 * size. It returns a BitmapDrawable over a mutable copy of the drawing cache, taken before
	 * destroyDrawingCache releases it. The return type is Object, so callers cast.
	 */
	public static Object extractBitmapFromTextView(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.translate(-view.getScrollX(), -view.getScrollY());
		view.draw(c);
		view.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = view.getDrawingCache();
		Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);
		view.destroyDrawingCache();
		return new BitmapDrawable(viewBmp);
	}

	/**
	 * Ends a chip operation: the watcher may build chips again, the next chip is validated, and
	 * the cursor again comes from the selection.
	 */
	public void resetFlags() {
		isContactAddedFromDb = false;
		isTextAdditionInProgress = false;
		checkValidation = true;
	}

	private int[] getSelectionStartAndEnd() {
		int[] array = new int[2];
		// Selection positions are -1 when there is no cursor; both values are raised to 0.
		array[0] = (getSelectionStart() < 0 ? 0 : getSelectionStart());
		array[1] = (getSelectionEnd() < 0 ? 0 : getSelectionEnd());
		return array;
	}

	/**
	 * Splits the input into tokens separated by spaces
	 */
	public class SpaceTokenizer implements MultiAutoCompleteTextView.Tokenizer {

		/**
		 * Walks back from the cursor to just after the previous space, then forward past any
		 * spaces; for "a b" with cursor 3 it returns 2.
		 */
		public int findTokenStart(CharSequence text, int cursor) {
			int i = cursor;

			while (i > 0 && text.charAt(i - 1) != ' ') {
				i--;
			}
			while (i < cursor && text.charAt(i) == ' ') {
				i++;
			}
			return i;
		}

		/**
		 * Index of the first space at or after the cursor, or the text length when there is none.
		 */
		public int findTokenEnd(CharSequence text, int cursor) {
			int i = cursor;
			int len = text.length();
			while (i < len) {
				if (text.charAt(i) == ' ') {
					return i;
				} else {
					i++;
				}
			}
			return len;
		}

		/**
		 * The picked text comes back with one space appended and its spans copied onto the new
		 * string; that space makes the watcher build a chip.
		 */
		public CharSequence terminateToken(CharSequence text) {
			int i = text.length();
			while (i > 0 && text.charAt(i - 1) == ' ') {
				i--;
			}
			if (i > 0 && text.charAt(i - 1) == ' ') {
				return text;
			} else {
				if (text instanceof Spanned) {
					SpannableString sp = new SpannableString(text + " ");
					TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
							Object.class, sp, 0);
					return sp;
				} else {
					return text + " ";
				}
			}
		}
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		// Runs the check mode on every focus gain and loss, before the framework handles the
		// change.
		addOrCheckSpannable(null, getSelectionEnd());
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

}
