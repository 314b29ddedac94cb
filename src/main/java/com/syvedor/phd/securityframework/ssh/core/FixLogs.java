/*
 * Backfills the trueMatch, falseMatch and noMatch flags on documents in the logs collection that
 * have no noMatch field yet. Each pass fetches up to 1000 such documents and classifies each
 * message by its prefix. It writes the flags back with a $set matched by checksum. Documents that
 * already carry trueMatch are left untouched.
 */
package com.syvedor.phd.securityframework.ssh.core;

import com.syvedor.phd.securityframework.ssh.mongodb.MongoDBMaster;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

public class FixLogs {
	public static void main(String args[]){
		MongoDBMaster mongo = new MongoDBMaster();
		
		int limit = 567900;
		int step = 1000;
		
		// With limit 567900 and step 1000, the loop makes 568 passes, for i from 0 to 567000.
		for(int i = 0 ; i < limit ; i+= step){
			BasicDBObject existsQuery = new BasicDBObject();
			existsQuery.put("noMatch", new BasicDBObject("$exists",false));
			
			// No skip: the logs fixed on a page leave the query, so each page starts at the first
			// log still without flags.
			DBCursor cursor = mongo.
					getCollection("logs").
						find(existsQuery).
							sort(new BasicDBObject("created ", -1)).
								limit(step);
			
			System.out.println(i + "  --  ");
			while(cursor.hasNext()) {
				DBObject obj = cursor.next();
				String checksum = (String) obj.get("checksum");
				String message = (String) obj.get("message");
				Boolean storedTrueMatch = (Boolean) obj.get("trueMatch");
				
				if(storedTrueMatch == null){
					boolean trueMatch = false, falseMatch = false, noMatch = true;
					
					// Example: "Failed password for root" sets falseMatch and clears noMatch; a
					// message with none of these prefixes keeps noMatch true.
					if(message.startsWith("Accepted password")){
						trueMatch = true; noMatch = false;
					} else if(message.startsWith("Failed password for invalid user")){
						falseMatch = true; noMatch = false;
					} else if(message.startsWith("Failed password")){
						falseMatch = true; noMatch = false;
					}
					
					BasicDBObject newDocument = new BasicDBObject();
					BasicDBObject updateDocument = new BasicDBObject();
					updateDocument.append("trueMatch", trueMatch);
					updateDocument.append("falseMatch", falseMatch);
					updateDocument.append("noMatch", noMatch);

				    newDocument.append("$set", updateDocument);
				    
				    BasicDBObject searchQuery = new BasicDBObject().append("checksum", checksum);
					
					// upsert is true and multi is false, so only the first document with this
					// checksum is updated, and one is inserted if none matches.
					mongo.
					getCollection("logs").
							update(searchQuery, newDocument, true, false);
				}
				obj = null;
			}
			cursor = null;
		}
	}
}
