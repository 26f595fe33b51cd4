/*
 * Runs a template-built screen in one of seven behaviours picked by the constructor's type: the
 * constructor calls one set-up routine for that mode, and onKey, update, render and commandAction
 * switch on the same value. Screens exchange state through the shared TemplateNode.params table
 * under keys such as "c", "v", "tn", "te" and "pass". Modes 1 and 2 place a TextInput editor in
 * the widget keyed 400. Mode 7 uses a platform TextBox whose commands return to the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class InputScreen extends RootScreen implements CommandListener
{
	/**
	 * Holds one of the MODE_ constants and is fixed in the constructor; onKey, update, render and
	 * commandAction all dispatch on it.
	 */
	public int mode;
	/**
	 * Key of the label that submitInput looks for on the next screen in mode 1, parsed from the
	 * template's id attribute.
	 */
	public int itemId;
	/**
	 * params key that mode 1 prefills from and writes to on submit; showEditor overwrites it with
	 * the raw text it is given.
	 */
	public String dataKey;
	/**
	 * Template names followed, with a '.' prefix, when lastCode is 2 (leftLabel) or 3
	 * (rightLabel), both here and from handleNavigation of a screen whose next is this one.
	 */
	public String leftLabel;
	public String rightLabel;
	/**
	 * Set from params "te" in mode 2; the value "0" means a new numbered entry is appended rather
	 * than an existing one overwritten.
	 */
	public String textKey;
	/**
	 * Opened on lastCode 0 in modes 1, 2 and 3, and in mode 4 through item 302; the other modes
	 * never build it.
	 */
	public RootScreen popupMenu;
	public RootScreen popupPhone;
	public TextLabel counterItem;
	/**
	 * Built only in mode 7; showEditor and refreshEditor require the screen they are given to have
	 * one.
	 */
	public TextBox textBox;
	/**
	 * Used as the editor in modes 1 and 2; in mode 7 a non-null value means an OK result goes back
	 * into it instead of into params "phone".
	 */
	public TextInput inputField;
	/**
	 * Used only in mode 5: when set, paging navigates to a "sendtempl2" node carrying the params
	 * text named by the row's tag, instead of to the tag itself.
	 */
	public boolean templateMode;
	
	// true when at least half of the characters are Cyrillic letters or common punctuation
	private static boolean isCyrillicText(String text) {
        if(text == null) {
                return true;
        }
        int cyrillicCount = 0;
        int otherCount = 0;
        int idx;
        int pos;
        for(pos = 0; pos < text.length(); pos++) {
                char ch = text.charAt(pos);
                idx = -1;
                for(int i = 0; i < InputScreen.cyrillicChars.length; i++) {
                        if(InputScreen.cyrillicChars[i] == ch) {
                                idx = i;
                                break;
                        }
                }

                if(idx == -1) {
                        otherCount++;
                } else {
                        cyrillicCount++;
                }
        }

        // Ties go to Cyrillic. For "ab,." the comma and period match and the letters do not, so 2
        // >= 2 returns true; an empty string returns true since 0 >= 0.
        return cyrillicCount >= otherCount ? true : false;
	}
	
	/**
	 * Holds six punctuation marks including space, then 33 lowercase and 33 uppercase Cyrillic
	 * letters; the order does not matter because lookups are linear.
	 */
	public static char cyrillicChars[] = {
        ' ',
        ',',
        '.',
        '!',
        ':',
        '-',
        '\u0430',        '\u0431',        '\u0432',	     '\u0433',
        '\u0410',	     '\u0411',	     '\u0412',	     '\u0413',
        '\u0434',        '\u0435',        '\u0451',	     '\u0436',
        '\u0437',	     '\u0414',	     '\u0415',        '\u0401',
        '\u0416',	     '\u0417',	     '\u0438',        '\u0439',
        '\u043a',	     '\u043b',	     '\u0418',	     '\u0419',
        '\u041a',	     '\u041b',	     '\u043c',        '\u043d',
        '\u043e',	     '\u043f',	     '\u041c',	     '\u041d',
        '\u041e',        '\u041f',	     '\u0440',        '\u0441',
        '\u0442',	     '\u0443',	     '\u0420',	     '\u0421',
        '\u0422',	     '\u0423',	     '\u0444',        '\u0445',
        '\u0446',	     '\u0447',	     '\u0424',	     '\u0425',
        '\u0426',	     '\u0427',	     '\u0448',        '\u0449',
        '\u044a',	     '\u044b',	     '\u0428',	     '\u0429',
        '\u042a',	     '\u042b',	     '\u044c',        '\u044d',
        '\u044e',	     '\u044f',	     '\u042c',	     '\u042d',
        '\u042e',	     '\u042f',
	};
	
	/**
	 * Depth-first search for the first widget with selected set, which tests each child's subtree
	 * before the child itself, so a selected descendant wins over a selected ancestor. base itself
	 * is never tested, and the result is null when nothing is selected.
	 */
	public static Widget findFlaggedItem(Widget base)
	{
		int len = base.getChildCount();
		Widget child = null;
		Widget found;
		
		
		for(int i = 0; i < len; i++)
		{
			child=base.getChild(i);

			if(child.getChildCount() > 0)
			{
				if( (found = findFlaggedItem(child)) != null)
				{
					return found;
				}
			}

			if(child.selected)
			{

				return child;
			}
		}

		return null;
	}
	
	/**
	 * Mode 3 set-up. The popup comes from popupmenu only when the entry counter "tn" kept by
	 * submitInput is non-zero; when tn is missing or "0", popupmenu2 is used.
	 */
	private void initPopupMenu(TemplateNode template)
	{
		String tag;
		String tn;
		int t0=0;
		
		tag = template.getAttr("popupmenu");

		if( (tn = (String)TemplateNode.params.get("tn") ) != null)
		{
			t0 = Integer.parseInt(tn);
		}
		
		if(t0==0)
		{
			tag = template.getAttr("popupmenu2");
		}
		
		if(tag != null)
		{
			Widget base = LayoutBuilder.buildWidget(TemplateNode.findTemplate(tag));
			popupMenu = new RootScreen(base, true, 20);
		}
	}
	
	/**
	 * Mode 4 set-up. The title goes into params for later sends, and the two popups are built only
	 * when both popupphone and popuptext are given. In that case the label keyed 600 gets the
	 * length of params "pass" appended, so "Code" with a four-character pass becomes "Code(4)".
	 */
	private void initPhoneAndText(Widget current, TemplateNode template)
	{
		Widget base=null;
		
		String title = template.getAttr("title");
		String popupphone = template.getAttr("popupphone");
		String popuptext = template.getAttr("popuptext");
		
		if(title != null) TemplateNode.params.put("title",title);
		
		if(popupphone != null && popuptext != null)
		{
			base = LayoutBuilder.buildWidget(TemplateNode.findTemplate(popupphone));
			popupPhone = new RootScreen(base, true, 20);
			
			base = LayoutBuilder.buildWidget(TemplateNode.findTemplate(popuptext));
			popupMenu = new RootScreen(base, true, 20);
			
			Widget item = Widget.findByKey(current, 600);
			
			if(item != null)
			{
				if(item instanceof TextLabel)
				{
					String q = ((TextLabel)item).text;
					String simv = (String)TemplateNode.params.get("pass");
					int cventer = simv.length();
					q = q + "(" + Integer.toString(cventer) + ")";
					((TextLabel)item).setText(q);
				}
			}
		}
	}
	
	/**
	 * Mode 7 set-up: a TextBox of up to 1024 characters, limited to phone numbers when type is
	 * "phone", whose OK and BACK commands reach commandAction.
	 */
	private void createTextBox(TemplateNode template)
	{
		int style = TextField.ANY;
		String type = template.getAttr("type");
		
		if(type != null)
		{
			if(type.equals("phone"))  style = TextField.PHONENUMBER;
		}
		
		textBox = new TextBox(TemplateNode.translate("msg10"),"",1024,style);
		textBox.setCommandListener(this);
		Command cmdOK = new Command(TemplateNode.translate("msg11"),Command.OK,2);
		textBox.addCommand(cmdOK);
		
		Command cmdBack = new Command(TemplateNode.translate("msg12"),Command.BACK,3);
		textBox.addCommand(cmdBack);
	}
	
	private void readSoftKeyLabels(TemplateNode template)
	{
		leftLabel = template.getAttr("left");
		rightLabel = template.getAttr("right");
	}
	
	/**
	 * Mode 1 set-up: reads the target id and cursor colour, binds the counter label keyed 500,
	 * places an editor prefilled from params[dataKey] in the area keyed 400, picks its input mode
	 * and builds the popup.
	 */
	private void initInputField(Widget current, TemplateNode template)
	{
		String str1 = template.getAttr("popupmenu");
		String orig;
		int color2 = 0;
		
		orig = template.getAttr("id");
		if(orig != null) this.itemId = LayoutBuilder.parseInteger(orig);

		orig = template.getAttr("cursor");
		if(orig != null) color2 = LayoutBuilder.parseColor(orig);

		Widget widget = Widget.findByKey(current, 500);
		
		if(widget != null) if(widget instanceof TextLabel)
		{
			this.counterItem = (TextLabel)widget;
		}
		
		orig = template.getAttr("data");
		widget = Widget.findByKey(current, 400);
		
		if(orig != null)
		{
			this.dataKey = orig;
			orig = (String)(TemplateNode.params.get(dataKey));
			// Missing or empty values become one space, so charAt(0) below always has a character
			// to read.
			if(orig == null)
			{
				orig = new String(" ");
			}
			else
			{
				if(orig.length() == 0) orig = new String(" ");
			}
			
			// A leading '-' is replaced by "+7" when msg17 translates to "rus" and by "" when it
			// is "eng", so "-5" becomes "+7" in the first case.
			if(TemplateNode.translate("msg17").equals("rus"))
			{
				if(orig.charAt(0) == '-') orig="+7";
			}
			
			if(TemplateNode.translate("msg17").equals("eng"))
			{
				if(orig.charAt(0) == '-') orig="";
			}
		}

		// Without a MultilineLayout keyed 400, no editor is made and inputField stays null.
		if( (widget != null) && (widget instanceof MultilineLayout) )
		{
			inputField = new TextInput(Style.derive());
			inputField.setText(orig);
			widget.addChild(inputField);
			Widget ref = Widget.findByKey(current, 750);
			if(ref != null) this.inputField.linkedItem=ref;
			ScrollPane.activateScrollPane(inputField);
			inputField.setStyle(color2, 0x444C90);
			
			orig = template.getAttr("input");
			
			// "rus" starts in Russian only if the prefilled text passes isCyrillicText, and in
			// Latin otherwise. A missing attribute or any value other than rus, eng or num leaves
			// inputMode as TextInput set it.
			if( "rus".equals(orig) )
			{
				if( isCyrillicText(inputField.content) )
				{
					inputField.inputMode = InputScreen.INPUT_MODE_RUSSIAN;
				}
				else
				{
					inputField.inputMode = InputScreen.INPUT_MODE_LATIN;
				}
			}
			else
			{
				if("eng".equals(orig))
				{
					inputField.inputMode = InputScreen.INPUT_MODE_LATIN;
				}
				else
				{
					if("num".equals(orig))
					{
						inputField.inputMode = InputScreen.INPUT_MODE_NUMERIC;
					}
				}
			}
		}
		
		// Runs whether or not popupmenu is set, unlike in initSimpleField.
		widget = LayoutBuilder.buildWidget( TemplateNode.findTemplate(str1) );
		this.popupMenu = new RootScreen(widget, true, 20);
	}
	
	/**
	 * Mode 2 set-up: a textKey of "0" starts a blank note of one space, and any other key prefills
	 * from params. The editor starts in Russian input unless lang is "eng", and a popup is built
	 * only when popupmenu is set.
	 */
	private void initSimpleField(Widget current, TemplateNode template)
	{
		String str1 = template.getAttr("popupmenu");
		String orig;
		String info;
		int color1=0;
		Widget widget=null;
		
		this.textKey=(String)TemplateNode.params.get("te");
		
		
		orig = template.getAttr("cursor");
		
		if(orig != null)
		{
			color1 = LayoutBuilder.parseColor( orig );
		}
		
		widget = Widget.findByKey(current, 400);
		
		// params "te" must be set, because textKey is dereferenced here and again in submitInput.
		if( textKey.equals("0"))
		{
			info = new String(" ");
		}
		else
		{
			info = (String)TemplateNode.params.get(textKey);
		}
			
		if( (widget != null) && (widget instanceof MultilineLayout) ) // place an editable field into the text area
		{
			inputField = new TextInput(Style.derive());
			inputField.setText(info);
			widget.addChild(inputField);
			Widget ref = Widget.findByKey(current, 750);
			if(ref != null) this.inputField.linkedItem=ref;
			ScrollPane.activateScrollPane(inputField);
			inputField.setStyle(color1, 0x444C90);
			inputField.inputMode = InputScreen.INPUT_MODE_RUSSIAN;
			
			orig = template.getAttr("lang");
			if( orig != null )
			{
				if( orig.equals("eng") )
				{
					inputField.inputMode = InputScreen.INPUT_MODE_LATIN;
				}
			}
		}
		
		if(str1 != null)
		{
			widget = LayoutBuilder.buildWidget( TemplateNode.findTemplate(str1) );
			this.popupMenu = new RootScreen(widget, true, 20);
		}
	}
	
	/**
	 * Mode 6 update step that acts on a request handleNavigation left in params "c": "1" navigates
	 * to this screen's target, and "2" focuses and navigates to the last row of the Panel two
	 * levels above that target. In both cases "c" is reset to "0" first, so the request runs once,
	 * and "v" is set to "1" afterwards, which lets render draw again.
	 */
	private void handleChoiceResult()
	{
		String str1= (String)TemplateNode.params.get("c");
		
		if( str1.equals("1") )
		{
			super.modalDepth++;
			TemplateNode.params.put("c","0");
			Widget link = super.findTarget(super.rootPart);
			if(link != null)
			{
				TemplateNode.navigate(link.tag, -1);
			}
			super.modalDepth--;
			TemplateNode.params.put("v","1");
		}
		
		if( str1.equals("2") )
		{
			super.modalDepth++;
			TemplateNode.params.put("c","0");
			Widget link = super.findTarget(super.rootPart);
			Widget item;
			
			if(link != null)
			{
				// The target sits in a row whose parent is taken as the anchor; only a Panel
				// anchor is acted on, and its last row is chosen, so five rows give index 4.
				Widget anchor = link.parent.parent;
				int totalCount = anchor.getChildCount();
				item = anchor.getChild(totalCount-1);
				
				if(anchor instanceof Panel)
				{
					ScrollPane pane = (ScrollPane)Widget.findByKey(super.rootPart, 700);
					pane.focusChild(item.getChild(0));
					pane.scrollIntoView(item.getChild(0),0);
					TemplateNode.navigate(item.getChild(0).tag, -1);
				}
			}
			super.modalDepth--;
			TemplateNode.params.put("v","1");
		}
	}
	
	/**
	 * Mode 6 keys: lastCode 3 follows rightLabel and 2 follows leftLabel through navigateLater.
	 * Both codes count as handled even when the label is empty, so RootScreen.onKey never sees
	 * them.
	 */
	private boolean followSideLabel()
	{
		if(TemplateNode.lastCode == 3)
		{
			if( (rightLabel != null) && ( rightLabel.length()>0 ) )
			{
				TemplateNode.navigateLater( "." + rightLabel, 2);
			}
			
			return true;
		}
		
		if(TemplateNode.lastCode == 2)
		{
			if( (leftLabel != null) && ( leftLabel.length()>0 ) )
			{
				TemplateNode.navigateLater( "." + leftLabel, 2);
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Mode 1 keys: the widget tree gets the key first. When it consumes the key, the counter shows
	 * the editor's new length and root child 1 is placed directly below child 3, 20 pixels tall on
	 * screens up to 130 pixels high and 32 otherwise; a 40-pixel-high child 3 puts it at y 40.
	 * Otherwise lastCode 0 submits at once when there is no popup, or else opens the popup.
	 */
	private boolean handleKeyInput(int key)
	{
			if (super.rootPart.handleEvent(key))
			{
				int cventer = this.inputField.content.length();
				
				if(counterItem != null)
				{
					this.counterItem.setText( Integer.toString(cventer) );
					Widget tmpKeyboardWidget = super.rootPart.getChild(1);
					Widget tmpInputWidget = super.rootPart.getChild(3);

					if(TemplateNode.screenHeight <= 130)
					{
						tmpKeyboardWidget.setBounds(0,tmpInputWidget.height, TemplateNode.screenWidth, 20);
					}
					else
					{
						tmpKeyboardWidget.setBounds(0,tmpInputWidget.height, TemplateNode.screenWidth, 32);
					}
				}
				this.dirty = true;
				return true;
			}

			if (TemplateNode.lastCode == 0)
			{
				if (popupMenu == null)
				{
					submitInput();
				}
				else
				{
					Screen current = TemplateNode.navigator.current;
					// The popup is ranked one above the current screen and limited to the current
					// rank.
					this.popupMenu.priority = current.priority + 1;
					this.popupMenu.limit = current.priority;
					TemplateNode.navigator.setScreen( this.popupMenu );
				}
				return true;
			}
		
		return false;
	}
	
	/**
	 * Mode 3: lastCode 0 opens popupMenu without the priority and limit that modes 1 and 2 set.
	 */
	private boolean showPopupMenu()
	{
		if( TemplateNode.lastCode == 0)
		{
			TemplateNode.navigator.setScreen( this.popupMenu );
			return true;
		}
		
		return false;
	}
	
	/**
	 * Switches the editor to Latin input and, if a widget keyed 800 exists, shows the translated
	 * msg13 hint there; that widget must be a TextLabel.
	 */
	public final void setLatinMode()
	{
		this.inputField.inputMode = INPUT_MODE_LATIN;
		Widget hintLabel = Widget.findByKey(super.rootPart, 800);
		if(hintLabel != null) ((TextLabel)hintLabel).setText(TemplateNode.translate("msg13"));
	}
	
	public final void setNumericMode()
	{
		this.inputField.inputMode = INPUT_MODE_NUMERIC;
		Widget hintLabel = Widget.findByKey(super.rootPart, 800);
		if(hintLabel != null) ((TextLabel)hintLabel).setText(TemplateNode.translate("msg15"));
	}

	// keeps '+' and digits up to the '_' marker and opens the phone number editor
	public final static void showEditor(InputScreen screen, String text)
	{
		StringBuffer sb=new StringBuffer("");
		String txt=text;
		
		for(int i=0;i<txt.length();i++)
		{
			
			// The first '_' ends the copy and contributes a '0'; characters other than '+' and
			// digits are dropped.
			if(txt.charAt(i) == '_')
			{
				sb.append('0');
				break;
			}
			else
			{
				char ch=txt.charAt(i);
				if( (ch=='+') || (Character.isDigit(ch)) ) sb.append(ch);
			}	
		}
		
		// A '0' is also appended when the text is empty or starts with neither a digit nor '+'.
		// "x12_" gives "12", then "120", then "1200", while "+7_" stops at "+70".
		if(txt == null)
		{
			sb.append('0');
		}
		else
		{
			if(txt.length() == 0)
			{
				sb.append('0');
			}
			else
			{
				if( !( Character.isDigit(txt.charAt(0)) || (txt.charAt(0) == '+') ) ) sb.append('0');
			}
		}
		
		screen.textBox.setString(sb.toString());
		screen.textBox.setConstraints(TextField.PHONENUMBER);
		
		// With inputField cleared, an OK in commandAction writes the result to params "phone" and
		// to the label keyed 101 rather than to an editor.
		screen.dataKey = text;
		screen.inputField=null;
		Display.getDisplay(TemplateNode.midlet).setCurrent(screen.textBox);
	}
	
	/**
	 * Opens the given screen's TextBox on this screen's editor text. In numeric mode it filters
	 * like showEditor under phone constraints, so "12_3" becomes "120". Otherwise every character
	 * is kept and each '_' becomes two spaces, so "ab_c" becomes "ab  c".
	 */
	public final void refreshEditor(InputScreen screen)
	{
		StringBuffer sb=new StringBuffer("");
		String txt=this.inputField.content;
		boolean show=false;
		
	
		switch(this.inputField.inputMode)
		{
			case InputScreen.INPUT_MODE_NUMERIC:show=true;
			screen.textBox.setConstraints(TextField.PHONENUMBER);
		break;
		
		default:
		screen.textBox.setConstraints(TextField.ANY);
		break;
		}
		
		
		for(int i=0;i<txt.length();i++)
		{
			
			if(txt.charAt(i) == '_')
			{
				if(show==true)
				{
					sb.append('0');
					break;
				}
				else
				{
					sb.append(' ');
					sb.append(' ');
				}
			}
			else
			{
				if(show==true)
				{
					char ch=txt.charAt(i);
					if( (ch=='+') || (Character.isDigit(ch)) ) sb.append(ch);
				}
				else
				{
					sb.append(txt.charAt(i));
				}
			}	
		}
		
		if(show==true)
		{	
			if(txt == null)
			{
				sb.append('0');
			}
			else
			{
				if(txt.length() == 0)
				{
					sb.append('0');
				}
				else
				{
					if( !( Character.isDigit(txt.charAt(0)) || (txt.charAt(0) == '+') ) ) sb.append('0');
				}
			}
		}
		
		screen.textBox.setString(sb.toString());
		// Handing over the editor makes an OK in commandAction write the edited text back into it
		// with setValue.
		screen.inputField=this.inputField;
		Display.getDisplay(TemplateNode.midlet).setCurrent(screen.textBox);
	}
	
	/**
	 * Mode 1 stores the editor text under dataKey (one space when empty) and navigates to a
	 * "startsend" node with the stored title, but only if the next screen holds a TextLabel keyed
	 * itemId. Mode 2 stores the text as a new numbered entry or under textKey, also saves it
	 * through RecordStorage, and then navigates to a "selfmsg" node.
	 */
	public final void submitInput()
	{
			if( (this.mode == MODE_SIMPLE_INPUT) )
			{
				RootScreen screen = (RootScreen)( super.next );
				Widget item = Widget.findByKey(screen.rootPart, this.itemId);
				String tmpText;
				
				if ( (item != null) && (item instanceof TextLabel) )
				{
					tmpText = this.inputField.content;
					
					if ( (tmpText == null) || (tmpText.length() == 0) )
					{
						TemplateNode.params.put(this.dataKey, " ");
					}
					else
					{
						TemplateNode.params.put(this.dataKey, tmpText);
					}
					TemplateNode templ = TemplateNode.createTwoFieldNode("startsend", "title", (String)(TemplateNode.params.get("title")));
					TemplateNode.navigate(templ, 3);
				}
			}
			else
			{
				if(this.mode == MODE_SHORT_TEXT)
				{
					if(textKey.equals("0"))
					{
						// With tn "2", the text goes to "t2" and tn becomes "3"; a missing tn
						// starts at "t0".
						int t0 = 0;
						String tn = (String)(TemplateNode.params.get("tn"));
						
						if(tn != null) t0 = Integer.parseInt(tn);
						String t1 = "t" + Integer.toString(t0);
						
						t0++;
						
						TemplateNode.params.put("tn",Integer.toString(t0));
						TemplateNode.params.put(t1, this.inputField.content);
						
						RecordStorage.saveEntry("tn", Integer.toString(t0));
						RecordStorage.saveEntry(t1, this.inputField.content);
					}
					else
					{
						TemplateNode.params.put(textKey, this.inputField.content);
						RecordStorage.saveEntry(textKey, this.inputField.content);
					}
					TemplateNode templ = TemplateNode.createTwoFieldNode("selfmsg", "t", "v");
					TemplateNode.navigate(templ, 2);
				}
			}
	}
	
	/**
	 * Mode 4: lastCode 0 opens popupPhone if item 301 is selected and popupMenu if item 302 is; if
	 * both are selected, popupMenu is set last. The code counts as handled even when neither item
	 * exists.
	 */
	private boolean showPhonePopups()
	{
		if( TemplateNode.lastCode == 0)
		{
			Widget w1 = Widget.findByKey(super.rootPart, 301);
			Widget w2 = Widget.findByKey(super.rootPart, 302);
			
			if(w1 != null)
			{
				if(w2 != null)
				{
					if(w1.selected)
					{
						TemplateNode.navigator.setScreen( this.popupPhone );
					}
					
					if(w2.selected)
					{
						TemplateNode.navigator.setScreen( this.popupMenu );
					}
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Mode 5 keys. lastCode 0 copies label 102 into params "pass" and sends with label 104's text
	 * as the title. lastCode 3 and 2 move the next screen's selection to the following or
	 * preceding row of its Panel and navigate there. At the last or first row they instead set "v"
	 * to "0" and "c" to "1" or "2", the values handleChoiceResult reads, and defer to that
	 * screen's right or left label.
	 */
	private boolean handleNavigation()
	{
		if(TemplateNode.lastCode == 0)
		{
			Widget w1 = Widget.findByKey(super.rootPart, 102);
			Widget w2 = Widget.findByKey(super.rootPart, 104);
			if( (w1 instanceof TextLabel) &&
				(w2 instanceof TextLabel) )
			{
				TemplateNode.params.put("pass",((TextLabel)w1).text);
				TemplateNode templ = TemplateNode.createTwoFieldNode("startsend", "title", ((TextLabel)w2).text);
				TemplateNode.navigate(templ, 3);		
			}
			
			return true;
		}
		
		if( (TemplateNode.lastCode == 3) && ( (super.next) instanceof RootScreen ) )
		{
			
			RootScreen screen = (RootScreen)(super.next);
			Widget item = findFlaggedItem(screen.rootPart);
			
			if(item != null)
			{
				if(item instanceof Widget)
				{
					Widget item1 = item.parent;
					if(item1.parent != null)
					{
						if(item1.parent instanceof Panel)
						{
							Widget panel = item1.parent;
							int children = panel.getChildCount();
							int nextIndex = panel.indexOfChild(item1) + 1;
							// With five rows, row 1 moves to row 2, while row 4 gives nextIndex 5
							// and takes the else branch.
							if(nextIndex < children)
							{
								Widget nextPart = panel.getChild(nextIndex);
								item1 = nextPart.getChild(0);
								
								// Child 4 of the next screen's root is tried first, then the
								// widget keyed 700.
								Widget pane = screen.rootPart.getChild(4);
								
								if( ! (pane instanceof ScrollPane) )
								{
									pane = Widget.findByKey(screen.rootPart, 700);
								}
								if(pane instanceof ScrollPane)
								{
									( (ScrollPane)pane ).moveFocus(item1, 0);
									
									if(templateMode)
									{
										String tag1 = (String)(item1.tag);
										// In template mode the row's tag names a params entry
										// whose text is sent under a fixed title.
										TemplateNode templ = TemplateNode.createFourFieldNode("sendtempl2", "title", "Мои СМС", (String) TemplateNode.params.get(tag1));
										TemplateNode.navigate(templ, 2);
									}
									else
									{
										TemplateNode.navigate(item1.tag, 2);
									}
									
									return true;
								}
							}
							else
							{
								if(screen instanceof InputScreen)
								{
									InputScreen screen2 = (InputScreen)screen;
									
									if( (screen2.rightLabel != null) && (screen2.rightLabel.length() > 0) )
									{
										TemplateNode.params.put("v","0");
										TemplateNode.params.put("c","1");
										TemplateNode.navigateLater( "." + screen2.rightLabel, 2);
									}
								}
							}
						}
					}
				}
			}
		}
		
		if( (TemplateNode.lastCode == 2) && ( (super.next) instanceof RootScreen ) )
		{
			RootScreen screen = (RootScreen)(super.next);
			Widget item = findFlaggedItem(screen.rootPart);
			
			if(item != null)
			{
				if(item instanceof Widget)
				{
					Widget item1 = item.parent;
					if(item1.parent != null)
					{
						if(item1.parent instanceof Panel)
						{
							Widget panel = item1.parent;
							int prevIndex = panel.indexOfChild(item1);
							// Mirrors the forward case: row 0 has no predecessor and takes the
							// else branch.
							if(prevIndex > 0)
							{
								Widget nextPart = panel.getChild(prevIndex-1);
								item1 = nextPart.getChild(0);
								
								Widget pane = screen.rootPart.getChild(4);
								
								if( ! (pane instanceof ScrollPane) )
								{
									pane = Widget.findByKey(screen.rootPart, 700);
								}
								if(pane instanceof ScrollPane)
								{
									( (ScrollPane)pane ).moveFocus(item1, 1);
									
									if(templateMode)
									{
										String tag1 = (String)(item1.tag);
										TemplateNode templ = TemplateNode.createFourFieldNode("sendtempl2", "title", "Мои СМС", (String) TemplateNode.params.get(tag1));
										TemplateNode.navigate(templ, 2);
									}
									else
									{
										TemplateNode.navigate(item1.tag, 2);
									}
									
									return true;
								}
							}
							else
							{
								if(screen instanceof InputScreen)
								{
									InputScreen screen2 = (InputScreen)screen;
									
									if( (screen2.leftLabel != null) && (screen2.leftLabel.length() > 0) )
									{
										TemplateNode.params.put("v","0");
										TemplateNode.params.put("c","2");
										TemplateNode.navigateLater( "." + screen2.leftLabel, 2);
									}
								}
							}
						}
					}
				}
			}
		}
		// Also reached after a deferred label navigation, so RootScreen.onKey processes those keys
		// too.
		return false;
	}
	
	/**
	 * Mode 2 keys: the widget tree gets the key first. When a popup exists, lastCode 0 opens it
	 * one rank above the current screen but still returns false, so RootScreen.onKey also sees the
	 * key.
	 */
	private boolean handleNavKey(int key)
	{
		if (super.rootPart.handleEvent(key))
		{
			this.dirty = true;
			return true;
		}

		if (TemplateNode.lastCode == 0 && this.popupMenu != null)
		{
			Screen current = TemplateNode.navigator.current;
			this.popupMenu.priority = current.priority + 1;
			this.popupMenu.limit = current.priority;
			TemplateNode.navigator.setScreen(this.popupMenu);
		}
		
		return false;
	}
	
	/**
	 * type picks the mode and its single set-up routine; temp is read only by mode 5, and an
	 * unknown type sets nothing beyond mode.
	 */
	public InputScreen(int type, Widget root, TemplateNode template, boolean temp)
	{
		super(root);
		this.mode = type;
		switch(type)
		{
			case MODE_TEXTBOX_CHOICE:
			this.readSoftKeyLabels(template);
			break;
			case MODE_PHONE_INPUT:
			this.initPhoneAndText(root, template);
			break;
			case MODE_CHOICE_MENU: 
				this.templateMode=temp;
			break;
			case MODE_POPUP_MENU:
			this.initPopupMenu(template);
			break;
			case MODE_SHORT_TEXT:
			this.initSimpleField(root, template);
			break;
			case MODE_SIMPLE_INPUT:
			this.initInputField(root, template);
			break;
			case MODE_SIMPLE_INPUT2:
			this.createTextBox(template);
			break;
		}
	}
	
	/**
	 * Mode 6 draws nothing while params "v" is "0", which is the state between handleNavigation
	 * arming a request and handleChoiceResult completing it.
	 */
	public final void render(Graphics g)
	{
		switch(this.mode)
		{
			case MODE_TEXTBOX_CHOICE:
				String str1 = (String)TemplateNode.params.get("v");
				if(str1.equals("0"))
				{
					return;
				}
				else
				{
					super.render(g);
				}
			break;
			
			default:
				super.render(g);
		}
	}
	
	/**
	 * Only mode 7 reacts. OK puts the text into a handed-over editor, or, without one, into the
	 * label keyed 101 of the InputScreen after the current one and into params "phone". OK and
	 * BACK both return to the canvas, advance the navigator and set busy.
	 */
	public final void commandAction(Command c, Displayable d) 
	{
		Widget item;
		String text="";
		
		if(this.mode == MODE_SIMPLE_INPUT2)
		{
			if(c.getCommandType() == Command.OK)
			{
				if(this.inputField != null)
				{
					this.inputField.setValue(this.textBox.getString());
					this.inputField=null;
				}
				else
				{
					InputScreen screen = (InputScreen)(TemplateNode.navigator.current.next);
					
					item = Widget.findByKey(screen.rootPart, 101);
	
					text = this.textBox.getString();
					
					if(item instanceof TextLabel)
					{
						((TextLabel)item).setText(text);
						
						item = item.parent;
						
						if(item != null)
						{
							item.setBounds(item.posX,item.posY,item.width,item.height);
						}
					}
					
					TemplateNode.params.put("phone",text);
				}
				Display.getDisplay(TemplateNode.midlet).setCurrent(TemplateNode.canvas);
				TemplateNode.navigator.advance();
				TemplateNode.busy = true;
			}
	
			if(c.getCommandType() == Command.BACK)
			{
				Display.getDisplay(TemplateNode.midlet).setCurrent(TemplateNode.canvas);
				TemplateNode.navigator.advance();
				TemplateNode.busy = true;
			}
		}
	}

	/**
	 * Modes 1 to 6 have their own handler; mode 7, unknown modes and keys a handler returns false
	 * for go to RootScreen.onKey.
	 */
	public final void onKey(int key)
	{
		boolean handled = false;

		switch(this.mode)
		{
			case MODE_TEXTBOX_CHOICE:
			handled = this.followSideLabel();
			break;
			case MODE_PHONE_INPUT:
			handled = this.showPhonePopups();
			break;
			case MODE_CHOICE_MENU:
			handled = this.handleNavigation();
			break;
			case MODE_POPUP_MENU:
			handled = showPopupMenu();
			break;
			case MODE_SHORT_TEXT:
			handled = handleNavKey(key);
			break;
			case MODE_SIMPLE_INPUT:
			handled = handleKeyInput(key);
			break;
		}
		
		if(!handled)
		{
			super.onKey(key);
		}
	}
	
	public final void update()
	{
		switch(this.mode)
		{
			// Mode 6 falls through, so the base update still runs after handleChoiceResult.
			case MODE_TEXTBOX_CHOICE: 
			handleChoiceResult();
			default: 
			super.update();
			break;
		}
	}
	
	/**
	 * These values are stored in TextInput.inputMode, and TextInput decides what each one does.
	 */
	public static final int INPUT_MODE_LATIN = 40;
	public static final int INPUT_MODE_RUSSIAN = 80;
	public static final int INPUT_MODE_NUMERIC = 2;
	
	static final int MODE_SIMPLE_INPUT = 1;
	static final int MODE_SHORT_TEXT = 2;
	static final int MODE_POPUP_MENU = 3;
	static final int MODE_PHONE_INPUT = 4;
	static final int MODE_CHOICE_MENU = 5;
	static final int MODE_TEXTBOX_CHOICE = 6;
	static final int MODE_SIMPLE_INPUT2 = 7;
}
