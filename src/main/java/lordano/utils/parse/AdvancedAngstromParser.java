/*
 * Strips an Angstrom Advanced Format string, held in m_fileString, down to its data inside the
 * constructor. An optional comment is saved to m_comment and cut off, the units line and the
 * "$Begin" line are removed, and everything from the first "End" on is dropped. isValidFormat
 * accepts any string that contains "$Begin".
 */
package lordano.utils.parse;

/**
     * Class to parse Angstrom Advanced Format.
     */
    public class AdvancedAngstromParser extends WoollamMesFileParser {
        

        public AdvancedAngstromParser( String s ) {
            super( s );
            
            int index;
            
            // in some cases there is no "Comment"
            //get the Comment.
            if( (index = m_fileString.indexOf("Comment"))!=-1 ) {
                // The comment is the text between the first ':' after "Comment" and the next '&';
                // cutting the string after that '&' keeps the later searches from matching inside
                // the comment.
                if(( index = m_fileString.indexOf(':',index)) != -1 ) {
                    int indexR = m_fileString.indexOf('&', index);
                    m_comment = m_fileString.substring(index+1, indexR);
                    m_fileString = m_fileString.substring(indexR+1);
                }
            }
                      
            
            if( ( index = m_fileString.indexOf( "Units" ) ) != -1 ) {
                int indexR = m_fileString.indexOf('&', index );
                m_fileString = m_fileString.substring( indexR + 1 ); 
            }
            
            // Only the "$Begin" line through its '&' is removed; text before and after it is
            // joined back together.
            if( ( index = m_fileString.indexOf( "$Begin" ) ) != -1 ) {
                int indexR = m_fileString.indexOf( '&', index );
                String tail =  m_fileString.substring( indexR + 1 );
                String start = m_fileString.substring( 0, index );
                m_fileString = start + tail;
            }
            
            if( ( index = m_fileString.indexOf( "End" ) ) != -1 ) {
                m_fileString = m_fileString.substring( 0, index );
            }
        }
        
        public static boolean isValidFormat( String fileString ) {
            if( fileString.indexOf( "$Begin" ) != -1 ) {
                return true;
            }
            
            return false;
        }
        
        
    }
