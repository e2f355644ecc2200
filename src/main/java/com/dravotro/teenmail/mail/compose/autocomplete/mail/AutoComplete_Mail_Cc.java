/*
 * A Cc recipient field that turns each finished entry into an image chip with a clickable span.
 * Typing a space makes the text watcher call addOrCheckSpannable, which finds where the current
 * token starts, validates typed text or checks suggestion text for duplicates, then draws the chip
 * and hands the rebuilt text to setSpannableText. That method sets the text after a short delay
 * and then calls resetFlags. The static selectedContact map links chip text to an address:
 * suggestion clicks, addAddressChip and validated entries add to it, and deleteSelectedChip
 * removes from it.
 */
package com.dravotro.teenmail.mail.compose.autocomplete.mail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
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

@SuppressLint("NewApi") public class AutoComplete_Mail_Cc extends MultiAutoCompleteTextView {
	private Context context					= null;	
	private LayoutInflater layoutInflater 	= null;
	
	private String userInputString 	 		= null;
	private String addedString 		 		= null;
	
	public boolean isCharaterAdded   		= true;
	public boolean isContactAddedFromDb 	= false;
	public boolean isTextAdditionInProgress = false;
	public boolean checkValidation			= true;
	public boolean isTextDeletedFromTouch 	= false;

	/**
	 * Static, so every instance of this field shares one map; keys are chip text (a display name
	 * or an address) and values are the email address.
	 */
	public static HashMap<String, String> selectedContact = new HashMap<String, String>();
	/**
	 * Text length seen by the previous watcher call; the watcher only reacts when the text grows
	 * past it.
	 */
	private int stringLength 				= 0;
	
	private boolean isDuplicate			= false;
	/**
	 * True while a typed space is being turned into a chip; the focus listener does nothing while
	 * it is set, so it does not append or refocus mid-build.
	 */
	private boolean isBuildingChip 			= false;
	
	private int screenWidth 				= 0;
	private int screenHeight 				= 0;

	public AutoComplete_Mail_Cc(Context context) {
		super(context);
		init(context);
	}

	public AutoComplete_Mail_Cc(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AutoComplete_Mail_Cc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/*
	 * 1. initialise context and layoutinflater.
	 * 2. get size of screen.
	 * 3. add text changed listener and click click listener to textview.
	 * 4. if an item is selected or clicked then put item and string in hashmap.
	 */
	
	public void init(Context context) {
		// Screen width is kept to choose the chip text size in getBitmapFromText (22 above 480
		// pixels, else 13).
		this.context 		 = context;
		layoutInflater 		 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Point size = new Point();
		WindowManager  windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			windowManager.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		else{
			Display display = windowManager.getDefaultDisplay(); 
			screenWidth = display.getWidth();  
			screenHeight = display.getHeight(); 
		}
		
		addTextChangedListener(textWatcher);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!TextUtils.isEmpty(getText().toString()))
					setSelection(getText().length() - 1);
				requestFocus();
			}
		});
		
		
		setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!isBuildingChip){
					if(!hasFocus)
						append(" ");
					else
						requestFocus();
				}
			}
		});
		
		setThreshold(0);
		setTokenizer(new SpaceTokenizer());

		// Records the picked suggestion's trimmed name mapped to its trimmed email; these names
		// are what later duplicate checks compare against.
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Contact contact = (Contact) parent.getItemAtPosition(position);
				selectedContact.put(contact.contactName.trim(), contact.email.trim());
			}
		});
	}

	/*
	 * text picked from the suggestion list skips email validation.
	 */
	
	@Override
	protected void replaceText(CharSequence text) {
		// The flag stays false until resetFlags runs from setSpannableText, so the chip built for
		// this replacement takes the duplicate-check branch instead of EmailValidator.
		checkValidation = false;
		super.replaceText(text);
	}
	
	/**
	 * for adding spannable or checking it is correct or not
	 */
	
	public void addOrCheckSpannable(CharSequence s, int cursorPosition){

		boolean checkSpannable   = false;
		boolean spaceInserted	 = false;
		String overallString 	 = null;
		int cursorCurrentPoint 	 = 0;
		
		if(s == null){
			checkSpannable 	= true;
			s 				= getText();
			cursorPosition 	= this.getSelectionEnd();
			cursorPosition 	= cursorPosition < 1 ? 1 : cursorPosition;
			overallString 	= getText().toString();
			
			if(TextUtils.isEmpty(overallString))
				return;
		}else{
			overallString 	= s.toString();
			cursorPosition  = cursorPosition - 1;
		}
		
		int tokenStart = 0;
		Character charcter;
		
		// Walks back from the cursor to the nearest comma. tokenStart keeps the index
		// after that comma, or 0 if there is none, as the start of the token.
		for(int i = cursorPosition; i-1 >= 0; i--){
			charcter = overallString.charAt(i-1);
			if(charcter == ','){
				tokenStart = i;
				break;
			}
		}

		SpannableStringBuilder ssb = new SpannableStringBuilder(s);
		
		ClickableSpan[] spansCheck = null;

		ClickableSpan[] spans;
		boolean cursorInsideText = false;
		cursorCurrentPoint = this.getSelectionEnd();
		if(cursorCurrentPoint < overallString.length()){
			cursorInsideText = true;
		}
			
		// When the cursor sits inside the text, only spans before the cursor count, so later
		// chips do not move the token start.
		int length = cursorInsideText == true ? cursorPosition : ssb.length();
		spans = ssb.getSpans(0, length, ClickableSpan.class);

		if (spans.length > 0) {
			ClickableSpan last = spans[spans.length - 1];
			int end = ssb.getSpanEnd(last);

			for (ClickableSpan sp : spans) {
				int spEnd = ssb.getSpanEnd(sp);
				if (end < spEnd) {
					end = spEnd;
				}
			}

			// The new token starts after the furthest existing chip. If no comma follows that
			// chip, a space is inserted, which shifts every later index by one; spaceInserted
			// records that shift for the substrings below.
			if (end < overallString.length()) {
				char nextChar = overallString.charAt(end);
				if (nextChar == ',') {
					end = end + 1;
				} else {
					ssb.insert(end, " ");
					end = end + 1;
					cursorPosition = cursorPosition +1;
					spaceInserted = true; //this flag for done space entering in spannable instance.
				}
			}
			tokenStart = end;
		}
		
		if(cursorPosition > -1 && tokenStart > -1){
			if(checkSpannable){
				spansCheck = spaceInserted ? ssb.getSpans(tokenStart -1, cursorPosition -1, ClickableSpan.class) : ssb.getSpans(tokenStart, cursorPosition, ClickableSpan.class);
			
				if(spansCheck.length <= 0 && cursorPosition > tokenStart)
					ssb.replace(tokenStart, cursorPosition, "");
			}else{
				
				// When cursorPosition is at or after tokenStart, this requires at least one
				// character between them; a bare space after a chip builds nothing.
				if(Math.abs((tokenStart -1) - cursorPosition) > 1){
					// overallString lacks the inserted space, so with spaceInserted the token starts one earlier there.
					userInputString = spaceInserted ? overallString.substring(tokenStart -1, cursorPosition -1).trim() : overallString.substring(tokenStart, cursorPosition);
					if(userInputString.length() == 0){
						// A token of spaces only is removed together with the typed space at
						// cursorPosition.
						ssb.replace(tokenStart, cursorPosition + 1, "");
					}else{
						// If the untrimmed token ends in a space, it is taken again one index to
						// the left.
						boolean endsWithSpace = userInputString.charAt(userInputString.length() - 1) == ' ' ? true : false;
						if(endsWithSpace && tokenStart -1 >= 0 && cursorPosition -1 >= 0)
							userInputString = overallString.substring(tokenStart -1, cursorPosition-1);
						
						// Typed addresses that pass EmailValidator are mapped to themselves and
						// chipped; failing ones are cut from the text.
						if(this.checkValidation){
							if(EmailValidator.validate(userInputString.trim())){
								selectedContact.put(userInputString, userInputString);
								BitmapDrawable bmpDrawable = getBitmapFromText(" " + userInputString + "  ");
								bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());
	
								ssb.setSpan(new ImageSpan(bmpDrawable), tokenStart, cursorPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								setMovementMethod(LinkMovementMethod.getInstance());
								ClickableSpan clickSpan = new ClickableSpan() {
									private final String address = userInputString.trim();
									private boolean flagContact = false;
									
									@Override
									public void onClick(View widget) {
										// Each chip has its own flagContact. The first click opens the
										// contact insert/edit screen with this chip's address, and the
										// next click on this chip deletes the chip at the selection.
										if(!flagContact){
											Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
											intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
											intent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
											intent.putExtra(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
											context.startActivity(intent);
											flagContact = true;
										}else{
											deleteSelectedChip();
											flagContact = false;
										}
									}
								};
								ssb.setSpan(clickSpan, tokenStart, cursorPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}else
								ssb.replace(tokenStart, cursorPosition, "");
						}else{
							// checkHashMap only sets isDuplicate, so it is cleared here once the
							// duplicate text has been removed. A new suggestion chip is deleted on
							// its first click.
							checkHashMap(userInputString.trim());
							if(isDuplicate){
								ssb.replace(tokenStart, cursorPosition, "");
								isDuplicate = false;
							}else{
								BitmapDrawable bmpDrawable = getBitmapFromText(" " + userInputString + "  ");
								bmpDrawable.setBounds(0, 0, bmpDrawable.getIntrinsicWidth(), bmpDrawable.getIntrinsicHeight());
	
								ssb.setSpan(new ImageSpan(bmpDrawable), tokenStart, cursorPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								setMovementMethod(LinkMovementMethod.getInstance());
								ClickableSpan clickSpan = new ClickableSpan() {
									
									@Override
									public void onClick(View widget) {
										deleteSelectedChip();
									}
								};
								ssb.setSpan(clickSpan, tokenStart, cursorPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					}
				}
			// The rebuilt text is applied only on this branch, after the current text-change
			// callback has returned.
			setSpannableText(ssb);
			}
		}
	}
	
	public void checkHashMap(String userInputString){
		   // Compares the exact string with each key of a copy of the map; the Toast shows for
		   // each match.
		   HashMap<String,String> temp = (HashMap<String,String>) selectedContact.clone();
		   for(Map.Entry<String, String> entry : temp.entrySet()){
			   if(userInputString.equals(entry.getKey())){
				   isDuplicate = true;
				   Toast.makeText(getContext(), "An email is readly", Toast.LENGTH_LONG).show();
			   }
		   }
		   temp.clear();
	}
	
	/**
	 * this method for adding a span text on autocome text.
	 */
	
	public void setSpannableText(final Spannable ssb){

		// The delay lets the current watcher call finish first. The setText fires the watcher
		// again, but isTextAdditionInProgress is still true, so it only updates stringLength.
		// resetFlags then re-enables chip building.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setText(ssb);
				setSelection(getText().toString().length());
				resetFlags();
			}
		}, 20);
	}
	
	/*
	 * 1. add string in hashmap.
	 * 2. calculate start and end index of string.
	 * 3. create an image span for the string and put it at the selection.
	 */
	
	public void addAddressChip(Address address) {
		// A personal name becomes the chip text mapped to the address; without one, the address is
		// mapped to itself. The map must be filled before addSpanText, because its click span
		// reads the address from the map when it is created.
		String chipText;
		if (address.getPersonal() != null) {
			chipText = address.getPersonal();
			selectedContact.put(chipText, address.getAddress());

		} else {
			chipText = address.getAddress();
			selectedContact.put(chipText, chipText);
		}
		int[] startEnd = getSelectionStartAndEnd();
		int start = startEnd[0];
		int end = startEnd[1];

		BitmapDrawable bitmapDrawable = getBitmapFromText(chipText);
		SpannableStringBuilder ssb = addSpanText(chipText, bitmapDrawable);
		// min and max make a reversed selection (start after end) still replace the right range.
		getText().replace(Math.min(start, end), Math.max(start, end), ssb, 0, ssb.length());
		
		requestFocus();
		this.setSelection(getText().toString().length());
	}

	public SpannableStringBuilder addSpanText(final String chipText, BitmapDrawable bitmapDrawable) {
		bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(chipText);
		// Both spans cover the whole appended text, from 0 to chipText.length().
		ssb.setSpan(new ImageSpan(bitmapDrawable), ssb.length()-(chipText.length()),ssb.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		setMovementMethod(LinkMovementMethod.getInstance());
		ClickableSpan clickSpan = new ClickableSpan() {
			private final String address = selectedContact.get(chipText);
			private boolean flagContact = false;
			
			@Override
			public void onClick(View widget) {
				// Each chip has its own flag, so clicks alternate: odd clicks open the contact
				// insert/edit screen, even clicks delete the chip.
				if(!flagContact){
					Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
					intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
					intent.putExtra(ContactsContract.Intents.Insert.EMAIL, address);
					intent.putExtra(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
					context.startActivity(intent);	
					flagContact = true;
				}
				else{
					deleteSelectedChip();
					flagContact = false;
				}
			}
		};
		ssb.setSpan(clickSpan,ssb.length()-(chipText.length()),ssb.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;

	}
	
	/*
	 * 1. get selection point.
	 * 2. store text on selection point i.e string which we want to delete. on the basis of string we search key in hashmap and delete that key.
	 * 3. and remove the string and its comma from edittext.
	 */
	
	private void deleteSelectedChip() {
		// Works on the current selection, which is expected to cover the clicked chip when a chip
		// span calls this.
		int []startEnd = getSelectionStartAndEnd();
		int start = startEnd[0];
		int end = startEnd[1];
		final SpannableStringBuilder sb = new SpannableStringBuilder(getText());
		CharSequence subStr = sb.subSequence(Math.min(start,end),Math.max(start,end));
		// The trimmed text is matched against trimmed keys in deleteFromHashMap.
		String deletedString = subStr.toString().trim();
		deleteFromHashMap(deletedString);
		boolean checkComma = true;
		// subSequence throws when end + 1 is past the text end, so one extra character after the
		// chip (such as its separator) is removed only when it exists.
		try{
			CharSequence string = sb.subSequence(Math.min(start,end + 1),Math.max(start,end+1));
			string = string.toString();
		}catch(Exception exception){
			checkComma = false;
		}
			
			
		sb.replace(Math.min(start,checkComma ? end + 1 :end), Math.max(start,checkComma ? end + 1 : end), "");
		
		// The outer delay sets the shortened text. The inner delay then clears
		// isTextAdditionInProgress and sets stringLength to the new, shorter length, so the
		// watcher does not treat later typing as growth from the old length.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setText(sb);
				new Handler().postDelayed(new Runnable() {

					@Override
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
	

	/*
	 * deleting a string from hashmap.
	 */
	
	private void deleteFromHashMap(String chipText){
		// Removal happens on the live map while a copy is iterated, which avoids
		// ConcurrentModificationException; every key whose trimmed form matches is removed.
		HashMap<String,String> temp = (HashMap<String,String>) selectedContact.clone();
		for(Map.Entry<String, String> entry : temp.entrySet()){
			if(chipText.equals(entry.getKey().trim())){
				selectedContact.remove(entry.getKey());
			}
		}
		temp.clear();

	}
	
	/*
	 * getting bitmap from string.
	 */
	
	private BitmapDrawable getBitmapFromText(String chipText) {
		// Each chip is drawn from a freshly inflated TextView that is never attached to a window.
		TextView textView = (TextView) layoutInflater.inflate(R.layout.vtm_message_compose_boder_email, null);
		textView.setText(chipText);

		if(screenWidth > 480){
			textView.setTextSize(22);
		}
		else
			textView.setTextSize(13);
		return (BitmapDrawable) extractBitmapFromTextView(textView);
	}

	public static Object extractBitmapFromTextView(View v) {
		// UNSPECIFIED lets the view measure to its natural text size; layout then gives it that
		// width and height, which the bitmap and drawing cache need.
		int spec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		v.measure(spec, spec);
		
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.ARGB_8888);

		Canvas c = new Canvas(b);
		c.translate(-v.getScrollX(), -v.getScrollY());
		v.draw(c);
		v.setDrawingCacheEnabled(true);
		Bitmap cacheBmp = v.getDrawingCache();
		// A mutable ARGB_8888 copy is kept so the bitmap stays usable after destroyDrawingCache
		// releases the cache. The result is returned as Object, and callers cast it to
		// BitmapDrawable.
		Bitmap viewBmp = cacheBmp.copy(Bitmap.Config.ARGB_8888, true);

		v.destroyDrawingCache();

		return new BitmapDrawable(viewBmp);
	}
	
	/**
	 * TextWather for textview. this deal with text addition and cursor movement.
	 */
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			addedString = s.toString();
			
			if (!isTextAdditionInProgress && stringLength < addedString.length()) {
				int cursorPosition;
				isBuildingChip = false;
				if(!TextUtils.isEmpty(addedString)){
					cursorPosition = isContactAddedFromDb ? addedString.length() : getSelectionEnd();
					cursorPosition = cursorPosition < 1 ? 1 : cursorPosition;
					if (Character.toString(addedString.charAt(cursorPosition - 1)).equals(" ")) {
						isTextAdditionInProgress = true;
						isBuildingChip = true;
						addOrCheckSpannable(s, cursorPosition);
					}
				}
			}
			stringLength = addedString.length();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	/**
	 * tokenizer that separates entries by spaces.
	 */
	
	public class SpaceTokenizer implements Tokenizer {

	    /**
	     * Walks back to the nearest space, then skips spaces up to the cursor; in "ab cd" with
	     * cursor 5 the token starts at 3.
	     */
	    public int findTokenStart(CharSequence text, int cursor) {
	        int i = cursor;

	        while (i > 0 && text.charAt(i - 1) != ' ') {
	            i--;
	        }
	        while(i < cursor && text.charAt(i) == ' ') {
	            i++;
	        }

	        return i;
	    }

	    /**
	     * Returns the index of the first space at or after the cursor, or the text length if there
	     * is none.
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

	    public CharSequence terminateToken(CharSequence text) {
	        // After the trailing-space loop the character before i is never a space, so one space
	        // is always appended, keeping any spans. That space is what makes the text watcher
	        // build a chip after a suggestion is picked.
	        int i = text.length();

	        while (i > 0 && text.charAt(i - 1) == ' ') {
	            i--;
	        }

	        if (i > 0 && text.charAt(i - 1) == ' ') {
	            return text;
	        } else {
	            if (text instanceof Spanned) {
	                SpannableString sp = new SpannableString(text + " ");
	                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
	                return sp;
	            } else {
	                return text + " ";
	            }
	        }
	    }
	}	
	
	/**
	 * resetting flags if string adding from contact.
	 */
	
	public void resetFlags(){
		// isBuildingChip is left as it is; the watcher resets it on its next growth.
		this.isContactAddedFromDb 	= false;
		this.isTextAdditionInProgress = false;
		this.checkValidation		= true;
	}
	
	/**
	 * getting start and end index of string.
	 */
	
	private int[] getSelectionStartAndEnd() {
		// Negative selection values (no selection) are clamped to 0.
		int[] startEnd = new int[2];
		startEnd[0] = getSelectionStart() < 0 ? 0 : getSelectionStart();
		startEnd[1] = getSelectionEnd() >= 0 ? getSelectionEnd() : 0;
		return startEnd;
	}
	
	/**
	 * this method validationg last string and added spannable.
	 */
	
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		
		// Runs the null-text check before super.onFocusChanged passes the change on to the focus
		// listener set in init.
		addOrCheckSpannable(null, getSelectionEnd());
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
}
