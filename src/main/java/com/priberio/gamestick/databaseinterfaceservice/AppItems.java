/*
 * Parses a JSON file into a success flag, a message and a list of products through tables of
 * key-to-callback entries that JSONParser is given. rootParsers handles "body", bodyParsers
 * handles its "success", "message" and "products" keys, and productFieldParsers fills one AppItem
 * per product. The callbacks receive a context object: the AppItems itself at root and body level,
 * and the current AppItem for product fields. The constructor creates the products vector before
 * parsing, because product callbacks append to it.
 */
package com.priberio.gamestick.databaseinterfaceservice;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppItems{	
	boolean success;
	String message;
	public class AppItem{
		String id;
		String name;
		String description;
		String url;
		String cost;
		String currency;
		void setId (String id){
			this.id = id;
		}	
		void setCost (String cost){
			this.cost = cost;
		}
		void setCurrency(String currency){
			this.currency = currency;
		}
		void setName (String name){
			this.name = name;
		}
		void setDescription (String description){
			this.description = description;
		}
		void setUrl (String url){
			this.url = url;
		}		

		public String getId() {
			return id;
		}		
		public String getCost() {
			return cost;
		}
		public String getCurrency(){
			return currency;
		}
		public String getName() {
			return name;
		}
		public String getUrl() {
			return url;
		}
}
	Vector <AppItem> products ;

	void setSuccess (boolean s){
		success = s;
	}
	void setMessage(String message){
		this.message = message;
	}
	
	/**
	 * Each entry maps a product key to a setter on the AppItem passed as context. The casts fix
	 * the expected JSON types, and a value of another type throws ClassCastException. The id
	 * arrives as an Integer and is stored as its decimal text. The cost arrives as a Double and is
	 * formatted with two decimals in the default locale, so 4.5 becomes "4.50".
	 */
	final JSONParserData[] productFieldParsers = new JSONParserData[] { 
			new JSONParserData("id", new Callback() {
				@Override
				public void onValue(JSONParser parser, Object prop,
						Object context, String name) {
						((AppItems.AppItem)context).setId(((Integer)prop).toString());
				}
			}),
			 new JSONParserData("name", new Callback() {
				@Override
				public void onValue(JSONParser parser, Object prop,
						Object context, String name) {
						((AppItems.AppItem)context).setName((String)prop);
				}
			}),
				 new JSONParserData("description", new Callback() {
					@Override
					public void onValue(JSONParser parser, Object prop,
							Object context, String name) {
						((AppItems.AppItem)context).setDescription((String)prop);
					}
				}),
				 new JSONParserData("url", new Callback() {
						@Override
						public void onValue(JSONParser parser, Object prop,
								Object context, String name) {
							((AppItems.AppItem)context).setUrl((String)prop);
						}
					}),	
					 new JSONParserData("cost", new Callback() {
							@Override
							public void onValue(JSONParser parser, Object prop,
									Object context, String name) {
								((AppItems.AppItem)context).setCost(String.format("%.2f", (Double)prop));
							}
						}),					 
					 new JSONParserData("currency", new Callback() {
								@Override
								public void onValue(JSONParser parser, Object prop,
										Object context, String name) {
									((AppItems.AppItem)context).setCurrency((String)prop);
								}
							})
				
	};
	
	/**
	 * Context here is the AppItems being filled, so success and message land on the object itself.
	 */
	final JSONParserData[] bodyParsers = new JSONParserData[] {
		new JSONParserData("success", new Callback(){
			@Override
			public void onValue(JSONParser parser, Object prop, Object context, String name) {
				((AppItems)context).setSuccess((Boolean)prop);
			}
		}),
		new JSONParserData("message", new Callback(){
			@Override
			public void onValue(JSONParser parser, Object prop, Object context, String name) {
				((AppItems)context).setMessage((String)prop);						
				}
			}),
		new JSONParserData("products", new Callback() {
			@Override
			public void onArray(JSONParser parser, JSONArray prop,
					Object context, String name) {
				// The callback passes itself so that its createElement is available for the
				// array's entries, which use the product field table.
				parser.parseArray(prop, this, ((AppItems)context).productFieldParsers, context);
			}

			@Override
			public Object createElement(Object context) {
				// Appends the new item before its fields are set and returns it as the context for
				// that entry's field callbacks.
				AppItem item = new AppItem();
				((AppItems)context).products.add(item);					
				return item;
			}							
		})
	};		
	
	/**
	 * Only the top-level "body" key is handled; its object is parsed with bodyParsers using the
	 * same AppItems context.
	 */
	final JSONParserData[] rootParsers = new JSONParserData[] { 
			new JSONParserData("body", new Callback() {
				@Override
				public void onObject(JSONParser parser, JSONObject prop,
						Object context, String name) {
					parser.parseObject(prop, ((AppItems)context).bodyParsers, context);										
				}
			})
	};		

	AppItems (String path){
		products = new Vector<AppItem>();
		JSONParser gsParser = new JSONParser(path);        	
		gsParser.parse(rootParsers, this);
	}
	
	/**
	 * Returns the same vector that parsing filled, not a copy.
	 */
	public Vector<AppItem> getProducts(){
			return products;	
	}	
}
