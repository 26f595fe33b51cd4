/*
 * Turns a tree of template nodes into a tree of widgets by recursion. Each level makes a Style
 * from its parent's style and sets block display for a few tags. It then applies the node's own
 * style attributes and picks the widget kind by tag name, building child nodes with the new style
 * as their parent. The attribute parsers turn strings into ints and use Integer.MIN_VALUE to mean
 * "not given". Attribute names are encoded into int keys once, on the first style application.
 * loadSkinImages builds the nine-image grid used by skinned boxes.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class LayoutBuilder
{
 /**
  * These hold the encoded forms of the style attribute names, which are passed to getAttrByKey;
  * they stay zero until initAttributeKeys runs on the first applyStyleAttributes call.
  */
 private static int align;
 private static int valign;
 private static int margin;
 private static int padding;
 private static int color;
 private static int background;
 private static int borderColor;
 private static int focusColor;
 private static int focusBackground;
 private static int focusBorderColor;
 private static int width;
 private static int height;
 private static int bold;
 private static int display;
 private static int letterSpacing;
 private static int wordSpacing;
 private static int lineInterval;
 private static int visible;
 
 /**
  * Guards the lazy setup, so the names are encoded on the first applyStyleAttributes call and then
  * reused.
  */
 private static boolean initialized;
 
 
 // convert one template node into a widget tree
 public static Widget buildWidget (TemplateNode node)
 {
     // Each top-level build starts from Style.defaults and a fresh Hashtable, which is handed
     // unchanged down every recursive call.
     return buildWidget (Style.defaults, node, new Hashtable());
 }

// convert one template node into a widget tree
private static Widget buildWidget (Style parentStyle, TemplateNode node, Hashtable valueTable)
{

// build the node
 String tag = node.getName ();
 
// get style values from the ancestor nodes
 Style style = new Style (parentStyle);
 
// default display mode
 if ("item".equals (tag) || "rect".equals (tag) || "skin".equals (tag))
 // display == block
 {
  // This is set before applyStyleAttributes, so a display attribute on the node itself can still
  // switch these tags back to inline.
  style.setValue (10, 1);
 }
 
// add style attributes from this node
 applyStyleAttributes (node, style);

 Widget widget;
 
 if ("key".equals (tag))
 // keys treat their content as regular
 // layout elements but add key information;
 // first child of the <key> tag is the
 // character name for the key
 // second child is the actual key label
 {
  // The widget returned is the one built from the label child, so the id, activation code and tag
  // are all stored on it rather than on a wrapper.
  widget = buildWidget (style, node.getChild (1), valueTable);
  // The code attribute must be present, since parseActivationCode calls equals on it directly.
  widget.activationCode = parseActivationCode (node.getAttr("code"));
  widget.tag = node.getChild (0);
 }
 else if ("br".equals (tag))
 {
  widget = new Widget (style);
  widget.width = 0;
  widget.height = 0;
  // This runs after the attributes are applied, so a br is block whatever display attribute it
  // carries.
  style.setValue (10, 1);
 }
 else if ("hr".equals (tag))
 {
  widget = new Widget (style, 5);
  widget.width = TemplateNode.screenWidth;
  widget.height = 0;
 }
 else if ("animation".equals (tag))
 {
  Image[] images = new Image [node.getChildCount ()];
  
  for (int n=0; n < images.length; ++n)
  {
   TemplateNode child = node.getChild (n);
   // Each frame comes from one child's src. The cache flag is read from the animation node itself
   // and applies to every frame.
   images [n] = TemplateNode.loadImage (child.getAttr ("src"), "1".equals (node.getAttr ("cache")));
  }
  
  // A missing or non-numeric delay reaches AnimatedWidget as Integer.MIN_VALUE.
  widget = new AnimatedWidget (style, images, parseInteger (node.getAttr ("delay")));

  if ("1".equals (node.getAttr ("active")))
  {
   ((AnimatedWidget)widget).setPlaying (true);
  }
 }
 else if ("label".equals (tag))
 {
  widget = new TextLabel (style, node.getAttr ("text"));
 }
 else if ("label2".equals (tag))
 {
  // no letter spacing on narrow screens
  if (TemplateNode.screenWidth <= 132)
  {
   // This runs after applyStyleAttributes, so on screen widths of 132 or less it overrides any
   // letter-spacing the node set.
   style.setValue (19, 0);
  }
  widget = new TextLabel (style, node.getAttr ("text"));
 }
 else if ("slabel".equals (tag))
 {
  widget = new TextLabel (style, node.getAttr ("text"),true);
 }
 else if ("img".equals (tag))
 {
  String path = node.getAttr ("src");
  TemplateNode root = node;

// find the template name
  while (root.parent != null)
  {
   root = root.parent;
  }
  String file = root.templateName;
  // A relative path is joined to the root template's name with no separator, so a templateName of
  // "/skins/" and a src of "ok.png" load "/skins/ok.png". Absolute http URLs, and nodes whose root
  // has no name, keep the src as given.
  if (!path.startsWith("http://") && file != null) path = file + path;
 
  Image image = TemplateNode.loadImage (path, "1".equals (node.getAttr ("cache")));
  widget = new Widget (style, image);
 }
 else if ("rect".equals (tag))
 {
  String attr = node.getAttr ("roundable");
  Widget cell;
  Widget child;

  cell = new Widget (style, 3);
  // Only the first child is wrapped; further children of rect are not built.
  child = buildWidget (style, node.getChild (0), valueTable);
  cell.addChild (child);
        
  // Integer.parseInt throws NumberFormatException for a non-numeric roundable value; only a value
  // of exactly 1 rounds the box.
  if (attr != null && Integer.parseInt (attr) == 1)
  {
   cell.rounded = true;
  }
  
  widget = cell;
 }
 else if ("skin".equals (tag))
 {
  // The src attribute is both the prefix for the nine skin images and a separate argument, and the
  // first child becomes the rectangle's content.
  widget = new SkinnedRectangle2 (style,loadSkinImages (node.getAttr("src")),node.getAttr("src"),node);
  widget.addChild (buildWidget (style, node.getChild (0), valueTable));
 }
 else if ("tablemenu".equals (tag))
 {
  int childCount = node.getChildCount();
  GridPanel table = new GridPanel (style,node);

  for (int n=0; n < childCount; n++)
  {
   // Each menu item holds the key node at child 0, the key widget at child 1 and the label at
   // child 2. Key and label each get a style from their own attributes layered over the menu's
   // style, and the item's attributes form the style passed to build.
   TemplateNode item = node.getChild (n);
   TemplateNode keyNode = item.getChild (0);
   Widget key = buildWidget (createStyle (item.getChild (1), style), item.getChild (1),valueTable);
   Widget label = buildWidget (createStyle (item.getChild (2), style), item.getChild (2),valueTable);

   table.build (createStyle(item, style), key, label, keyNode,item);
  }

  widget = table;
 }
 else if ("menu".equals (tag))
 {
  int childCount = node.getChildCount();
  Panel table = new Panel (style,node,10);

  for (int n=0; n < childCount; n++)
  {
   TemplateNode item = node.getChild (n);
   TemplateNode keyNode = item.getChild (0);
   Widget key = buildWidget (createStyle (item.getChild (1), style), item.getChild (1),valueTable);
   Widget label = buildWidget (createStyle (item.getChild (2), style), item.getChild (2),valueTable);

   // Unlike tablemenu, the item node itself is not passed on to build.
   table.build (createStyle(item, style), key, label, keyNode);
  }

  widget = table;
 }
 else if ("hscrollmenu".equals (tag))
 {
  int childCount = node.getChildCount();
  Panel table = new Panel (style,node,20);

  for (int n=0; n < childCount; n++)
  {
   TemplateNode item = node.getChild (n);
   TemplateNode keyNode = item.getChild (0);
   Widget key = buildWidget (createStyle (item.getChild (1), style), item.getChild (1),valueTable);
   String labelText;

   // The label text comes from the key node's description attribute, or from its text when that
   // attribute is absent. Child 2 supplies only the label's style.
   if ((labelText = item.getChild(0).getAttr("description")) == null)
   {
    labelText = item.getChild(0).getText();
   }

   Widget label = new TextLabel (createStyle (item.getChild(2), style), labelText, true);
   table.build (createStyle(item, style), key, label, keyNode);
  }

  widget = table;
 }
 else if ("item".equals (tag))
 {
// create the roundable box and rectangle
  String attr = node.getAttr ("roundable");
  Widget cell;
  Widget child;

  cell = new Widget (style, 3);

// save the associated node
  cell.tag = node.getChild (0);

// apply the item hover style
  cell.focusable = true;
        
  if (attr != null && Integer.parseInt (attr) == 1)
  {
   cell.rounded = true;
  }
  
  // The content is the second child. The box is focusable, unlike the rect box built the same way.
  child = buildWidget (style, node.getChild (1), valueTable);

  cell.addChild (child);
  widget = cell;
 }
 else if ("scroll".equals (tag))
 {
  // Built through the one-argument buildWidget, so the contents do not inherit this node's style.
  Widget contents = buildWidget (node.getChild (0));
  ScrollPane scroll = new ScrollPane (style, contents);
  Image leftArrow, rightArrow, background, scroller;
  
  leftArrow = TemplateNode.loadImage (node.getAttr ("up-arrow"), true);
  rightArrow = TemplateNode.loadImage (node.getAttr ("down-arrow"), true);
  scroller = TemplateNode.loadImage (node.getAttr ("scroller"), true);
  background = TemplateNode.loadImage (node.getAttr ("background-image"), true);
 
  scroll.setBarImages (background, leftArrow, rightArrow, scroller);
  widget = scroll;
 }
 else
 {
// create a multiline layout to hold this node
  style.setValue (10, 1);
    
  MultilineLayout div = new MultilineLayout (style);
    
  for (int n=0; n < node.getChildCount(); ++n)
  {
   Widget child = buildWidget (style, node.getChild (n), valueTable);
   div.addChild (child);
  }
  widget = div;
 }
 
 // Without an id attribute the key is Integer.MIN_VALUE.
 widget.key = parseInteger (node.getAttr ("id"));
 return widget;
}

/**
 * a and A give key code 0 (the left soft key or FIRE), b and B give 1 (the right soft key); every
 * other code gives 0.
 */
private static int parseActivationCode (String codeAttr)
{
 if (codeAttr.equals ("a") || codeAttr.equals ("A"))
 {
  return 0;
 }
 
 if (codeAttr.equals ("b") || codeAttr.equals ("B"))
 {
  return 1;
 }
 
 return 0;
}

// create a new style based on format attributes in <node> and <sourceStyle>
private static Style createStyle (TemplateNode node, Style sourceStyle)
{
 Style s = new Style (sourceStyle);
 applyStyleAttributes (node, s);
 return s;
}

private static void initAttributeKeys()
{
 // Each name is encoded once so that later lookups can use getAttrByKey with an int instead of a
 // string.
 align = TemplateNode.encodeName ("align");
 valign = TemplateNode.encodeName ("valign");
 margin = TemplateNode.encodeName ("margin");
 padding = TemplateNode.encodeName ("padding");
 color = TemplateNode.encodeName ("color");
 background = TemplateNode.encodeName ("background");
 borderColor = TemplateNode.encodeName ("border-color");
 focusColor = TemplateNode.encodeName ("focus-color");
 focusBackground = TemplateNode.encodeName ("focus-background");
 focusBorderColor = TemplateNode.encodeName ("focus-border-color");
 width = TemplateNode.encodeName ("width");
 height = TemplateNode.encodeName ("height");
 bold = TemplateNode.encodeName ("bold");
 display = TemplateNode.encodeName ("display");
 letterSpacing = TemplateNode.encodeName ("letter-spacing");
 wordSpacing = TemplateNode.encodeName ("word-spacing");
 lineInterval = TemplateNode.encodeName ("line-interval");
 visible = TemplateNode.encodeName ("visible");
 
 initialized = true;
}

// save style attributes from <node> to the given <Style> object
private static void applyStyleAttributes (TemplateNode node, Style styleToModify)
{
 if (!initialized) initAttributeKeys();
 // check for style attributes
 String text;
  
 // Each setIfValid call receives Integer.MIN_VALUE when the attribute is absent or can't be
 // parsed, which is the parsers' "not given" value.
 styleToModify.setIfValid (9, parseAlign (node.getAttrByKey (align)));
 styleToModify.setIfValid (8, parseAlign (node.getAttrByKey (valign)));
 styleToModify.setIfValid (11, parseInteger (node.getAttrByKey (margin)));
 styleToModify.setIfValid (12, parseInteger (node.getAttrByKey (padding)));
 styleToModify.setIfValid (1, parseColor (node.getAttrByKey (color)));
 styleToModify.setIfValid (0, parseColor (node.getAttrByKey (background)));
 styleToModify.setIfValid (2, parseColor (node.getAttrByKey (borderColor)));
 styleToModify.setIfValid (4, parseColor (node.getAttrByKey (focusColor)));
 styleToModify.setIfValid (3, parseColor (node.getAttrByKey (focusBackground)));
 styleToModify.setIfValid (5, parseColor (node.getAttrByKey (focusBorderColor)));

 styleToModify.setIfValid (16, parseInteger (node.getAttrByKey (width)));
 styleToModify.setIfValid (17, parseInteger (node.getAttrByKey (height)));
  
// set text bold attribute
 text = node.getAttrByKey (bold); 
 // "0" and "1" map to plain and bold. Any other text is taken as raw Font style bits, so "5" gives
 // bold plus underlined (1 | 4), and non-numeric text throws NumberFormatException.
 if (text != null)
 {
  if (text.equals ("0"))
  {
   styleToModify.setValue (6, Font.STYLE_PLAIN);
  }
  else if (text.equals ("1"))
  {
   styleToModify.setValue (6, Font.STYLE_BOLD);
  }
  else // specific value
  {
   styleToModify.setValue (6, Integer.parseInt (text));
  }
 }

 text = node.getAttrByKey (display); 
 
 // Values other than block and inline leave slot 10 as inherited or as set by the tag default
 // above.
 if ("block".equals (text))
 // block type display property
 {
  styleToModify.setValue (10, 1);
 }
 else if ("inline".equals (text))
 {
  // inline type display property
  styleToModify.setValue (10, 0);
 }

 styleToModify.setIfValid (19, parseInteger (node.getAttrByKey (letterSpacing)));
 styleToModify.setIfValid (20, parseInteger (node.getAttrByKey (wordSpacing)));
 styleToModify.setIfValid (18, parseInteger (node.getAttrByKey (lineInterval)));
 styleToModify.setIfValid (21, parseInteger (node.getAttrByKey (visible)));
}


public final static int parseInteger(String value)
{
// Integer.MIN_VALUE doubles as the result for null, non-numeric or out-of-range text, so a real
// MIN_VALUE can't be told apart from a missing one; "12px", for example, gives MIN_VALUE.
if(value ==  null) return Integer.MIN_VALUE;
try
{
	return Integer.valueOf(value).intValue();
}
catch(Exception e)
{
}
return Integer.MIN_VALUE;
}

public static int parseColor (String str)
{
 if (str == null) return Integer.MIN_VALUE;
 
 if ("blue".equals (str)) return 0x000000ff;
 if ("black".equals (str)) return 0x00000000;
 if ("red".equals (str)) return 0x00ff0000;
 if ("green".equals (str)) return 0x0000ff00;
 if ("grey".equals (str)) return 0x00888888;
 // "none" gives 0xffffffff, which is -1 and not the "not given" value. Other text is read as hex
 // with no prefix: "ff8000" gives 0xff8000, while "#ff8000" or "ff000000" (too large for an int)
 // fails and yields Integer.MIN_VALUE.
 if ("none".equals (str)) return 0xffffffff;
 
 try
 {
  return Integer.valueOf (str, 16).intValue();
 }
 
 catch (Exception ex)
 {
 }
 
 return Integer.MIN_VALUE;
}

private static int parseAlign (String s)
{
 // The code for each keyword is returned unchanged. Unknown words and null both give
 // Integer.MIN_VALUE, and align and valign accept the same seven words.
 if (s == null) return Integer.MIN_VALUE;
 
 if ("center".equals (s))			return 16;
 if ("left".equals (s))				return 4;
 if ("right".equals (s))			return 8;
 if ("top".equals (s))				return 1;
 if ("bottom".equals (s))			return 2;
 if ("justify".equals (s))			return 32;
 if ("justify-after".equals (s))	return 64;
 
 return Integer.MIN_VALUE;
}

//---------------------------------------
// create set of images for skinned rect
//---------------------------------------

// prefix string should be the image prefix for the skinnable rectangle

public static Image[] loadSkinImages (String prefix)
{
 String[] v = { "Up", "Mid", "Dwn" };
 String[] h = { "Left", "Center", "Right" };
 Image[] images = new Image [v.length * h.length];
 String[] filenames = new String [images.length];

 // Names are stored at index x + 3 * y, giving row order: 0 to 2 are prefix plus "LeftUp",
 // "CenterUp" and "RightUp", 3 to 5 the Mid row, and 6 to 8 the Dwn row. With prefix "btn", index
 // 4 holds "btnCenterMid".
 for (int x=0; x < h.length; ++x)
 {
  for (int y=0; y < v.length; ++y)
  {
   filenames [x + 3 * y] = prefix + h [x] + v [y];
  }
 }

 // loadImages fills the array in place, with caching turned on.
 TemplateNode.loadImages (filenames, images, true);
 return images;
}
}
