/*
 * Holds a parsed JDOM document together with a name. DocumentStreams fills in the document when
 * reading and writes the name as the packet id when writing.
 */
package lorrodor.common.metadata;

import org.jdom.Document;

public class DocumentHolder
{


        // protected
        protected Document document;
        protected boolean checked;
        protected String label;
        /**
         * Stays 0.0 unless a subclass or same-package code assigns it, since this class has no
         * setter for it.
         */
        protected double ratio = 0.0;
        protected String name;



        // public

        public Document getDocument()
        {
            return document;
        }



        public boolean isChecked()
        {
            return checked;
        }



        public void setDocument( final Document document )
        {
            this.document = document;
        }



        public String getName()
        {
            return name;
        }



        public void setName( final String name )
        {
            this.name = name;
        }



        public double getRatio()
        {
            return ratio;
        }

}
