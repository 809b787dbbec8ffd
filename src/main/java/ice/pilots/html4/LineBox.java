package ice.pilots.html4;

import ice.debug.Debug;

/**
 * Computes the vertical metrics of a line box from its inline boxes.
 */
public class LineBox
{

    /**
     * The font content height inherited from the parent, used to scale the sub, super and related
     * offsets.
     */
    public int _inheritedContentHeight;

    boolean _normalized;

    private int normalizedBaseline;


    /**
     *     The data container structure for a chunk box.
     */
    private LineMetricValue[ ] _chunks;

    private static final int CHUNK_ALLOCATION = 3;

    /**
     *     The vertical extent of the inline line box.
     */
    private int _topOfLineBox = Integer.MAX_VALUE;

    /**
     * The extremes start at MAX and MIN so that the first contributing box sets both of them.
     */
    private int _bottomOfLineBox = Integer.MIN_VALUE;


    private int _superscriptHackValue;
    private int _subscriptHackValue;


    private int _lmIndex;
    static int _passes;
    static int _expansions;


    LineBox()
    {
        _chunks = new LineMetricValue[ CHUNK_ALLOCATION ];
    }


    /**
     *  treat an inline box for the height of the line box
     *  @param aLineParameters - line parameters of the inline box
     *  @param aBoxId - primary key of the inline box
     *  @param aVerticalAlignment - vertical-align value of the inline box
     */
    void treatInlineBox (
        long aLineParameters,
        int aBoxId,
        int aVerticalAlignment )
    {
        // Zero parameters stand for a box with no metrics, and such a box is left out of the line
        // entirely.
        if ( aLineParameters == 0 )
        {
            return;
        }


        LineMetricValue cv = new LineMetricValue();
        cv.boxId = aBoxId;
        cv.verticalAlign = aVerticalAlignment;



        int lineHeight = CSSBox.unwrapLineHeight( aLineParameters );
        int ascent = CSSBox.unwrapAscent( aLineParameters );
        int descent = CSSBox.unwrapDescent( aLineParameters );


        // A line height of zero falls back to the content height, which makes the half-leading
        // zero.
        if ( lineHeight == 0 )
        {
            lineHeight = ( ascent + descent );
        }


        int halfLeading = 0;

        if ( lineHeight > 0 )
        {
            // Half-leading is rounded from (content height minus line height) / 2. For example,
            // ascent 12, descent 4 and line height 20 give -2.
            halfLeading = Math.round(
                ( ( ( float ) ( ascent + descent - lineHeight ) ) / 2 ) );

        }


        switch ( aVerticalAlignment )
        {


            // Alignment 16 is laid out from the top of the line, and 17 from the bottom; neither
            // affects the line box extent here. Both are placed in doneLine.
            case 16:
                cv.topOfContent = - halfLeading;
                cv.topOfInline = 0;
                cv.bottomOfInline = lineHeight;
                cv.bottomOfContent = cv.bottomOfInline + halfLeading;


                break;


            case 17:
                cv.topOfContent = - ascent;
                cv.topOfInline = cv.topOfContent + halfLeading;
                cv.bottomOfInline = cv.topOfInline + lineHeight;
                cv.bottomOfContent = descent;


                break;


            case 140:
                cv.topOfContent = - ascent;
                cv.topOfInline = cv.topOfContent + halfLeading;


                cv.bottomOfInline = cv.topOfInline + lineHeight;
                cv.bottomOfContent = descent;

                //     found top of line box
                if ( cv.topOfInline < _topOfLineBox )
                {
                    _topOfLineBox = cv.topOfInline;
                }

                //     found bottom of line box
                if ( cv.bottomOfInline > _bottomOfLineBox )
                {
                    _bottomOfLineBox = cv.bottomOfInline;
                }



                break;


            case 141:
            case 142:

                // A quarter of the inherited height is used as the sub or super offset that is
                // applied later in doneLine.
                int value = _inheritedContentHeight / 4;

                if ( aVerticalAlignment == 142 )
                {
                    _superscriptHackValue = value;
                }


                else
                {
                    _subscriptHackValue = value;
                }


                cv.topOfContent = - ascent;
                cv.topOfInline = cv.topOfContent + halfLeading;

                cv.bottomOfInline = cv.topOfInline + lineHeight;
                cv.bottomOfContent = descent;



                //     found bottom of line box
                if ( cv.bottomOfInline > _bottomOfLineBox )
                {
                    _bottomOfLineBox = cv.bottomOfInline;
                }


                //     found top of line box
                if ( cv.topOfInline < _topOfLineBox )
                {
                    _topOfLineBox = cv.topOfInline;
                }


                break;


            case 143:
                // The top is set at four fifths of the inherited height above the baseline. For
                // example, a height of 20 gives -16.
                cv.topOfContent = - Math.round(
                        ( ( float ) ( ( _inheritedContentHeight * 4 ) ) / 5 ) );



                cv.topOfInline = cv.topOfContent + halfLeading;

                cv.bottomOfInline = cv.topOfInline + lineHeight;


                cv.bottomOfContent = cv.bottomOfInline + halfLeading;


                //     found bottom of line box
                if ( cv.bottomOfInline > _bottomOfLineBox )
                {
                    _bottomOfLineBox = cv.bottomOfInline;
                }


                //     found top of line box
                if ( cv.topOfInline < _topOfLineBox )
                {
                    _topOfLineBox = cv.topOfInline;
                }


                break;



            case 144:
                int h = ( ascent + descent );

                if ( _inheritedContentHeight != 0 )
                {
                    cv.topOfContent =
                        Math.round(
                                ( - ( ( float ) _inheritedContentHeight / 3 ) -
                                    ( float ) h / 2 ) );
                }
                else
                {
                    // Here h / 5 uses integer division before the round, so the fraction is
                    // already truncated.
                    cv.topOfContent =
                        Math.round(
                            ( float ) ( - ( h / 5 ) - h / 2 ) );

                }

                cv.topOfInline = cv.topOfContent + halfLeading;

                cv.bottomOfInline = cv.topOfInline + lineHeight;
                cv.bottomOfContent = cv.bottomOfInline + halfLeading;



                //     found top of line box
                if ( cv.topOfInline < _topOfLineBox )
                {
                    _topOfLineBox = cv.topOfInline;
                }


                //     found bottom of line box
                if ( cv.bottomOfInline > _bottomOfLineBox )
                {
                    _bottomOfLineBox = cv.bottomOfInline;
                }


                break;


            case 145:
                // The inline bottom sits a quarter of the inherited height below the baseline, and
                // the other edges are derived upward from it.
                cv.bottomOfInline =
                    Math.round(
                        ( ( float ) _inheritedContentHeight / 4 ) );


                cv.bottomOfContent = cv.bottomOfInline + halfLeading;


                cv.topOfInline = cv.bottomOfInline - lineHeight;


                cv.topOfContent = cv.topOfInline - halfLeading;


                //     found top of line box
                if ( cv.topOfInline < _topOfLineBox )
                {
                    _topOfLineBox = cv.topOfInline;
                }


                //     found bottom of line box
                if ( cv.bottomOfInline > _bottomOfLineBox )
                {
                    _bottomOfLineBox = cv.bottomOfInline;
                }


                break;
            //     vertical alignment distance or
            //     percentages are not supported


            default:
                if ( Debug.trace )
                {
                    Debug.trace( "Unsupported Vertical-align parameter: " +
                        aVerticalAlignment
                    );
                }
        }


        _passes ++;

        // Chunks are appended in arrival order; when the array is full it doubles, so the initial
        // 3 slots grow to 6, then 12.
        if ( _lmIndex == _chunks.length )
        {
            LineMetricValue[ ] newChunks =
                new LineMetricValue[ _chunks.length * 2 ];


            System.arraycopy( _chunks, 0, newChunks, 0, _chunks.length );
            _chunks = newChunks;

            _expansions ++;
        }


        _chunks[ _lmIndex ++ ] = cv;
    }


    /**
     *     Complete an inline box line.
     */
    public void doneLine()
    {
        //     this is a completely empty LineBox
        if ( _lmIndex == 0 )
        {
            // An empty line is given zero height and is still marked normalized, so the getters do
            // not throw.
            _bottomOfLineBox = 0;
            _topOfLineBox = 0;
            _normalized = true;

            return;
        }


        //     Extend the line box upwards for boxes of alignment 17 that are
        //     taller than the current line box.

        int idx;

        // Top- and bottom-aligned boxes do not set the extremes; without other boxes start at zero.
        if ( _topOfLineBox == Integer.MAX_VALUE )
        {
            _topOfLineBox = 0;
            _bottomOfLineBox = 0;
        }

        // Bottom-aligned boxes are handled first so that the line box height they force is known
        // before any box is shifted.
        for ( idx = 0; idx < _lmIndex; idx ++ )
        {
            if ( _chunks[ idx ].verticalAlign == 17 )
            {
                int height =
                    ( _chunks[ idx ].bottomOfInline - _chunks[ idx ].topOfInline );


                if ( height > ( _bottomOfLineBox - _topOfLineBox ) )
                {
                    _topOfLineBox = _bottomOfLineBox - height;
                }
            }
        }


        // From here on _bottomOfLineBox holds the line height measured from the top, not a
        // baseline-relative coordinate.
        _bottomOfLineBox -= _topOfLineBox;


        for ( idx = 0; idx < _lmIndex; idx ++ )
        {
            int adjustment;


            switch ( _chunks[ idx ].verticalAlign )
            {
                case 141:

                    //     shift all values because the sub'd text should appear below the baseline.
                    _chunks[ idx ].topOfContent -= ( _topOfLineBox - _subscriptHackValue );
                    _chunks[ idx ].topOfInline -= ( _topOfLineBox - _subscriptHackValue );
                    _chunks[ idx ].bottomOfInline -= ( _topOfLineBox - _subscriptHackValue );
                    _chunks[ idx ].bottomOfContent -= ( _topOfLineBox - _subscriptHackValue );


                    break;


                case 142:


                    //     shift all values such the sup'd text should appear above the baseline.
                    _chunks[ idx ].topOfContent -= ( _topOfLineBox + _superscriptHackValue );
                    _chunks[ idx ].topOfInline -= ( _topOfLineBox + _superscriptHackValue );
                    _chunks[ idx ].bottomOfInline -= ( _topOfLineBox + _superscriptHackValue );
                    _chunks[ idx ].bottomOfContent -= ( _topOfLineBox + _superscriptHackValue );


                    break;



                case 140:
                case 143:
                case 144:
                case 145:
                    //     shift values by topOfLineBox to have a positive zero line.
                    _chunks[ idx ].topOfContent -= _topOfLineBox;
                    _chunks[ idx ].topOfInline -= _topOfLineBox;
                    _chunks[ idx ].bottomOfInline -= _topOfLineBox;
                    _chunks[ idx ].bottomOfContent -= _topOfLineBox;


                    break;


                // Top-aligned boxes are already relative to the line top and can only make the
                // line taller.
                case 16:
                    if ( ( _chunks[ idx ].bottomOfInline ) > _bottomOfLineBox )
                    {
                        _bottomOfLineBox = ( _chunks[ idx ].bottomOfInline );
                    }


                    break;


                case 17:
                    // The box is moved down so its bottom meets the line bottom as it stands at
                    // this point in the loop.
                    adjustment = ( _bottomOfLineBox - _chunks[ idx ].bottomOfInline );
                    _chunks[ idx ].topOfContent += adjustment;
                    _chunks[ idx ].topOfInline += adjustment;
                    _chunks[ idx ].bottomOfInline += adjustment;
                    _chunks[ idx ].bottomOfContent += adjustment;


                    if ( _chunks[ idx ].bottomOfInline > _bottomOfLineBox )
                    {
                        _bottomOfLineBox = _chunks[ idx ].bottomOfInline;
                    }

                    break;
            }
        }



        //     The former top of the line box becomes position zero; the
        //     baseline lies at its distance below.
        normalizedBaseline = - _topOfLineBox;
        // A line that is already normalized must not be normalized a second time, because doneLine
        // keeps shifting from its current values.
        _topOfLineBox = 0;


        //     the line box has been normalized
        _normalized = true;
    }


    /**
     *  @return the _bottomOfLineBox value
     */
    public long getLineParameters()
    {
        if ( !_normalized )
        {
            throw new ice.util.UnsupportedOperationException(
                "Programmer error: LineBox not normalized" );
        }


        // Only the height is packed into the result; the ascent and descent are passed as 0.
        long returnVal = CSSBox.wrapDescentAscent( 0, 0, _bottomOfLineBox );


        if ( _bottomOfLineBox < - 300 )
        {
            Debug.p( "Warning, uninitialized bottom of lineBox" );
        }


        return returnVal;
    }



    /**
     *  @return the top of content of the chunk with the given box id, or 0
     */
    public int getYDeflectionOfChunk( int aBoxId )
    {
        // The scan covers the whole array, whose unused slots are null, and returns the first
        // chunk with a matching id.
        for ( int idx = 0; idx < _chunks.length; idx ++ )
        {
            if ( _chunks[ idx ] != null &&
                _chunks[ idx ].boxId == aBoxId )
            {
                return _chunks[ idx ].topOfContent;
            }
        }


        return 0;
    }


    public int getNormalizedBaseline()
    {
        if ( !_normalized )
        {
            throw new ice.util.UnsupportedOperationException(
                "Programmer error: LineBox not normalized" );
        }

        return normalizedBaseline;
    }

}
