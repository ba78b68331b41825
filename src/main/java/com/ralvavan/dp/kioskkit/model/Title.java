package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.TitleInfo;
import com.ralvavan.utils.JSONUtils;
import com.google.gson.Gson;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
	 * This class contains all informations about a Title.
	 * <p/>
	 * Represents a table in the database. Match with {@link TitleInfo} Class.
	 *
	 * Title: consists in a grouping of Issues and Products.
	 *
	 */
	@DatabaseTable(tableName = Title.DB_TABLE_NAME)
	public final class Title implements Serializable{

        /*
        CONSTANT STRINGS - FIELDS NAME
         */
        public static final String DB_TABLE_NAME = "Title";

        /**
         * These constants are the column names used in queries. Changing one renames the column
         * and breaks queries and existing rows.
         */
        public static final String ID_FIELD_NAME = "id";

        public static final String NAME_FIELD_NAME = "name";

        public static final String DESCRIPTION_FIELD_NAME = "description";

        public static final String TYPE_FIELD_NAME = "type";

        public static final String LANGUAGE_CODE_FIELD_NAME = "languageCode";

        public static final String PERIODICITY_FIELD_NAME = "periodicity";

        public static final String METADATA_FIELD_NAME = "metadata";

        public static final String CREATION_DATE_FIELD_NAME = "creationDate";

        public static final String ENABLE_FIELD_NAME = "enable";

        public static final String ISSUES_FIELD_NAME = "issues";

        public static final String PRODUCTS_FIELD_NAME = "products";


        /**
         * Serialization version
         */
        private static final long serialVersionUID = 1L;

        /**
         * Unique id of the title
         */
        @DatabaseField( columnName = ID_FIELD_NAME ,id = true)
        private String id;

        /**
         * Name of the title
         */
        @DatabaseField( columnName = NAME_FIELD_NAME)
        private String name;

        /**
         * Description of the title. Should describe the Title.
         */
        @DatabaseField( columnName = DESCRIPTION_FIELD_NAME)
        private String description;

        /**
         * Type of the title
         */
        @DatabaseField( columnName = TYPE_FIELD_NAME)
        private String type;

        /**
         * The language code
         */
        @DatabaseField( columnName = LANGUAGE_CODE_FIELD_NAME)
        private String languageCode;

        /**
         * Periodicity of the Title.
         */
        @DatabaseField( columnName = PERIODICITY_FIELD_NAME)
        private String periodicity;

        /**
         * Meta data on the title
         */
        @DatabaseField( columnName = METADATA_FIELD_NAME)
        private String metadata;

        /**
         * Parsed meta data on the title
         */
        public HashMap<String, Object> _metadatas;

        /**
         * Contains the Creation date of the title
         */
        @DatabaseField( columnName = CREATION_DATE_FIELD_NAME, dataType=DataType.DATE_LONG)
        private Date creationDate;

        /**
         * Is the title is enable ?
         */
        @DatabaseField( columnName = ENABLE_FIELD_NAME)
        private boolean enable;
        
	    /**
	    *  Foreign collection of {@link Issue}	
	    */	
    	@ForeignCollectionField(eager = false, columnName = ISSUES_FIELD_NAME)
    	private ForeignCollection<Issue> issues;

    	/**
	    *  Foreign collection of {@link Product}	 
	    */	
    	@ForeignCollectionField(eager = false, columnName = PRODUCTS_FIELD_NAME)
    	private ForeignCollection<Product> products;


        /**
         * Unique id of the title
         */
        public final String getId() {
            return id;
        }

        public final void setId(String id) {
            this.id = id;
        }

        /**
         * Return the title, which represents the title of the Title.
         * @return
         */
        public final String getName() {
            return name;
        }

        /**
         * Set the title of the Title. It represents the title of the Title.
         * @param name
         */
        public final void setName(String name) {
            this.name = name;
        }

        /**
         * Return the description, which should describe the Title.
         * @return
         */
        public final String getDescription() {
            return description;
        }

        /**
         * Set the description, which should describe the Title.
         * @param description
         */
        public final void setDescription(String description) {
            this.description = description;
        }

        /**
         * Return the type of the title
         * @return
         */
        public final String getType() {
            return type;
        }

        /**
         * Set the type of the title
         * @param type
         */
        public final void setType(String type) {
            this.type = type;
        }

        public final String getLanguageCode() {
            return languageCode;
        }

        public final void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }

        /**
         * Return the periodicity of the Title.
         * @return
         */
        public final String getPeriodicity() {
            return periodicity;
        }

        /**
         * Set the periodicity of the Title.
         * @param periodicity
         */
        public final void setPeriodicity(String periodicity) {
            this.periodicity = periodicity;
        }

        public final String getMetaData() {
            return metadata;
        }

		/**
		 * The metadata string is parsed once and the map is cached. A later setMetaData does not
		 * refresh the cached map.
		 */
		public final HashMap<String, Object> getMetaDatas() {
			if (_metadatas == null) {
				// The literal text "null", in any letter case, gives an empty map instead of being
				// parsed.
				if (!getMetaData().equalsIgnoreCase("null")) {
					_metadatas = JSONUtils.dictionaryWithJSONString(getMetaData());
				} else {
					_metadatas = new HashMap<String, Object>();
				}
			}
			return _metadatas;
		}

        public final void setMetaData(String metaData) {
            this.metadata = metaData;
        }

        /**
         * Return the date of the creation of the Title.
         * @return Creation date of the title
         */
        public final Date getCreationDate() {
            return creationDate;
        }

        /**
         * Set the date of the creation of the Title.
         * @param creationDate Creation date of the title
         */
        public final void setCreationDate(Date creationDate) {
            this.creationDate = creationDate;
        }

        public final boolean isEnable() {
            return enable;
        }

        public final void setEnable(boolean enable) {
            this.enable = enable;
        }

        /**
         * The result is a copy, so adding to or removing from it never touches the database. With
         * no collection loaded, the list is empty.
         */
        public final List<Issue> getIssues() {
            List<Issue> toReturn = new ArrayList<Issue>();
            if (issues != null)
                toReturn = new ArrayList<Issue>(issues);
            
            return toReturn;
        }
        
 		public final void setIssues(ForeignCollection<Issue> issues)
		{
		    this.issues = issues;
		}

		/**
		 * Stops at the first product whose issue type equals the issue's type, and returns null if
		 * none matches. Products with no issue type are skipped.
		 */
		public final Product getProductForIssue(Issue issue){
			Product toReturn = null;
			if (products == null)
				return null;
			final CloseableIterator<Product> iterator = products.closeableIterator();
		    try
		    {
		        while (iterator.hasNext() && toReturn == null)
		        {
		            Product product = iterator.next();
		            if(product.getTypeOfIssue() != null){
			            if(product.getTypeOfIssue().equals(issue.getType())){
			            	toReturn = product;
			            }
		            }
		        }
		    }
		    finally
		    {
		        // The iterator is closed in finally because an ORMLite iterator holds database
		        // resources until it is closed, even when the loop ends early. Errors on close are
		        // ignored so they cannot replace the result.
		        try
		        {
		            iterator.close();
		        }
		        catch (Exception e)
		        {
		        }
		    }
		    return toReturn;
		}
		
		/**
		 * Copies every product into a detached list. With no collection loaded, the list is empty.
		 */
		public final ArrayList<Product> getProducts()
		{
		    ArrayList<Product> arrayList = new ArrayList<Product>();
		    if (products != null){
		    	final CloseableWrappedIterable<Product> closeableWrappedIterable = products.getWrappedIterable();
		    	try
		    	{
		    		for (Product product : closeableWrappedIterable)
		    		{
		    			arrayList.add(product);
		    		}
		    	}
		    	finally
		    	{
		    		// The wrapped iterable must be closed to release its database resources. A
		    		// failure while closing is ignored.
		    		try
		    		{
		    			closeableWrappedIterable.close();
		    		}
		    		catch (Exception e)
		    		{
		    			// Nothing to do
		    		}
		    	}
		    }
		    return arrayList;
		}
		
		public final void setProducts(ForeignCollection<Product> products)
		{
		    this.products = products;
		}

		public static long getSerialversionuid() {
	        return serialVersionUID;
	    }

        /**
         * Builds a Title that is not attached to the database. Issues and products stay null, so
         * getIssues and getProducts return empty lists until the object is loaded through ORMLite.
         */
        public static Title getTitleFromTitleInfo(final TitleInfo titleInfo){
            Title title = new Title();

            //set the creation date
            title.setCreationDate(titleInfo.getCreationDate());

            //set the description
            title.setDescription(titleInfo.getDescription());

            //set the enable value
            title.setEnable(titleInfo.isEnable());

            //set the id
            title.setId(titleInfo.getId());

            //set the name
            title.setName(titleInfo.getName());

            //set the languageCode
            title.setLanguageCode(titleInfo.getLanguageCode());

            //set the periodicity
            title.setPeriodicity(titleInfo.getPeriodicity());

            //set the metadata
            Gson converter = new Gson();
            // Metadata is kept in string form. getMetaDatas turns it into a map when it is first
            // read.
            title.setMetaData(converter.toJson(titleInfo.getMetadata()));

            //set the type
            title.setType(titleInfo.getType());

            return title;
        }

	    @Override
	    public final String toString() {
	        // The size of a lazy foreign collection comes from the database, so building this
	        // string runs a query.
	        return "{Title id:" + id + " name:" + name + " metadatas:" + metadata + " products:" + (products != null ? products.size() : 0) + "}";
	    }
	}
