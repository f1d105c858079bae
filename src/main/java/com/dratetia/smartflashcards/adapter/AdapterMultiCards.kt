/*
 * Shows a list of ItemCard entries as two kinds of row: a file-upload row, and an editable card
 * row with a Question/Answer toggle. getItemViewType reads each item's own viewType,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the item to that
 * holder's bind. Card rows copy typed text back into their ItemCard through text watchers. The
 * item's selectedOption decides which of the two fields is visible. The list-editing methods
 * change the backing list first and then send per-position notifications, so rows animate in and
 * out.
 */
package com.dratetia.smartflashcards.adapter

import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.model.ItemCard
import com.dratetia.smartflashcards.view.activity.ActivityMultiCardCreation
import com.dratetia.smartflashcards.view.utils.AccessibilityUtil

/**
 * Works directly on the list object passed in, so addItem, restoreItem and removeItem also change
 * the caller's list until replaceItemList swaps in another. The activity is used for colors,
 * drawables, accessibility announcements and the upload callback.
 */
class AdapterMultiCards(
    var activityMultiCardCreation: ActivityMultiCardCreation,
    var listItemCards: MutableList<ItemCard>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null until the adapter is attached; whatever value it holds when a card row is created is
     * stored in that CardViewHolder.
     */
    var mRecyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }


    /**
     * Only VIEW_TYEP_FILE_UPLOAD gets the upload layout; every other viewType value, including
     * unknown ones, is inflated as a card row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(parent.context)

        if (viewType == ItemCard.VIEW_TYEP_FILE_UPLOAD) {
            viewHolder = UploadViewHolder(
                inflater.inflate(R.layout.item_upload_file, parent, false),
                activityMultiCardCreation
            )

        } else {
            viewHolder = CardViewHolder(
                mRecyclerView,
                inflater.inflate(R.layout.item_new_card, parent, false),
                activityMultiCardCreation
            )
        }


        return viewHolder
    }

    /**
     * The type comes from the item itself, so an upload row can sit at any position in the list.
     */
    override fun getItemViewType(position: Int): Int {
        val item: ItemCard = listItemCards.get(position)
        return item.viewType;
    }

    /**
     * Dispatches on the holder's class rather than the view type; a holder of any other class
     * would be left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UploadViewHolder) {

            holder.bind(listItemCards.get(position))

        } else if (holder is CardViewHolder) {

            holder.bind(listItemCards.get(position))

        }


    }

    override fun getItemCount(): Int {
        return listItemCards.size
    }

    /**
     * Appends, then notifies the last index: a list of 3 grows to size 4, so position 3 is
     * reported as inserted.
     */
    fun addItem(cardItem: ItemCard) {
        listItemCards.add(cardItem)
        notifyItemInserted(listItemCards.size - 1)

    }

    /**
     * Swaps the reference and invalidates every row, so no per-item animation runs; later
     * add/remove calls then act on newList.
     */
    fun replaceItemList(newList: MutableList<ItemCard>) {
        this.listItemCards = newList;
        notifyDataSetChanged()

    }

    /**
     * Position must lie in 0..size, otherwise MutableList.add throws; later items shift up by one.
     */
    fun restoreItem(position: Int, cardItem: ItemCard) {
        listItemCards.add(position, cardItem)
        // notify item added by position
        notifyItemInserted(position);
    }

    /**
     * Position must lie in 0 until size; items after it shift down by one.
     */
    fun removeItem(position: Int) {
        listItemCards.removeAt(position)
        // notify item removed by position
        // to perform recycler view delete animations
        // NOTE: don't call notifyDataSetChanged()
        notifyItemRemoved(position)
    }


    /**
     * Holders are recycled across items, so every piece of per-item state is reloaded from
     * itemCard in bind rather than kept in the views.
     */
    class CardViewHolder(
        var recyclerView: RecyclerView?,
        itemview: View,
        var activityMultiCardCreation: ActivityMultiCardCreation
    ) :
        RecyclerView.ViewHolder(itemview) {

        /**
         * Set on each bind; the listeners read this property when they fire, so after rebinding
         * they update the newest item, not the one bound when they were attached.
         */
        lateinit var itemCard: ItemCard;
        /**
         * Keeps the text watchers to one per holder; without it each rebind would stack another
         * watcher on the same fields.
         */
        private var textWatchersAdded = false
        var viewForeGround: ConstraintLayout;
        var viewbackground: ConstraintLayout;

        init {
            viewForeGround = itemview.findViewById(R.id.constraintLayoutForeground)
            viewbackground = itemview.findViewById(R.id.constraintLayoutBackground)
        }


        /**
         * Must run before any click or text event reaches this row, because the listeners touch
         * the lateinit itemCard.
         */
        fun bind(cardItem: ItemCard) {
            itemCard = cardItem
            setupUI(itemView)
        }

        /**
         * Calls showSeletedView(false) first, so the stored text and toggle state are restored
         * without stealing focus. On rebinds its setText fires the existing watchers, which write
         * the same text back into itemCard.
         */
        fun setupUI(itemview: View) {

            showSeletedView(false)

            // setOnClickListener replaces the previous listener, so reassigning it on every bind
            // does not stack handlers.
            itemview.findViewById<Button>(R.id.buttonQuestion).setOnClickListener {
                itemCard.selectedOption = ItemCard.SELECTED_OPTION_QUESTION
                showSeletedView(true)
            }

            itemview.findViewById<Button>(R.id.buttonAnswer).setOnClickListener {
                itemCard.selectedOption = ItemCard.SELECTED_OPTION_ANSWER
                showSeletedView(true)
            }

            if (!textWatchersAdded) {
            textWatchersAdded = true
            itemview.findViewById<TextInputEditText>(R.id.editTextQuestion)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Reads the field's current text rather than s; both hold the same content
                        // at this point.
                        itemCard.questionText =
                            itemview.findViewById<TextInputEditText>(R.id.editTextQuestion).text.toString()

                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }


                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                })


            itemview.findViewById<TextInputEditText>(R.id.editTextAnswer).addTextChangedListener(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    itemCard.answerText =
                        itemview.findViewById<TextInputEditText>(R.id.editTextAnswer).text.toString()

                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }


                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

            })
            }


            // Once the question has more than 4 lines, the parent is told not to intercept touches
            // so the field scrolls its own text. That request is released on ACTION_UP. Returning
            // false lets the EditText still handle the event normally.
            itemview.findViewById<TextInputEditText>(R.id.editTextQuestion)
                .setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {

                            }
                        }

                        // Scroll nested scrollview on scrolling an editText only when there are more than 4 lines
                        if (view.id == R.id.editTextQuestion) {
                            if (itemview.findViewById<TextInputEditText>(R.id.editTextQuestion).lineCount > 4) {
                                view.parent.requestDisallowInterceptTouchEvent(true)
                                // Masking removes the pointer-index bits, so ACTION_UP is matched
                                // even when those bits are set.
                                when (event.action and MotionEvent.ACTION_MASK) {
                                    MotionEvent.ACTION_UP -> view.parent
                                        .requestDisallowInterceptTouchEvent(false)
                                }
                            }
                        }
                        return false
                    }

                })


            // Same more-than-4-lines scroll handling as the question field, applied to the answer
            // field.
            itemview.findViewById<TextInputEditText>(R.id.editTextAnswer)
                .setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(view: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {

                            }
                        }

                        // Scroll nested scrollview on scrolling an editText only when there are more than 4 lines
                        if (view.id == R.id.editTextAnswer) {
                            if (itemview.findViewById<TextInputEditText>(R.id.editTextAnswer).lineCount > 4) {
                                view.parent.requestDisallowInterceptTouchEvent(true)
                                when (event.action and MotionEvent.ACTION_MASK) {
                                    MotionEvent.ACTION_UP -> view.parent
                                        .requestDisallowInterceptTouchEvent(false)
                                }
                            }
                        }
                        return false
                    }

                })


        }


        /**
         * Any selectedOption other than SELECTED_OPTION_QUESTION is treated as the answer side.
         * The hidden field is set INVISIBLE, not GONE, so it keeps its space in the layout. Focus
         * is requested only when isNeedFocus is true, which happens on a button click and not
         * during bind.
         */
        fun showSeletedView(isNeedFocus: Boolean) {
            val selectedButton: Button
            val unselectedButton: Button

            if (itemCard.selectedOption == ItemCard.SELECTED_OPTION_QUESTION) {

                // Announces the switch to TalkBack, so it also fires on every bind, not only on
                // clicks.
                AccessibilityUtil.fireAccessibilityTalkBackEvent(
                    activityMultiCardCreation,
                    itemView.findViewById<Button>(R.id.buttonQuestion),
                    "Question Selected"
                );


                selectedButton = itemView.findViewById<Button>(R.id.buttonQuestion)
                unselectedButton = itemView.findViewById<Button>(R.id.buttonAnswer)

                //Question Details
                if (isNeedFocus) {
                    itemView.findViewById<TextInputEditText>(R.id.editTextQuestion).requestFocus()
                }




                itemView.findViewById<TextInputLayout>(R.id.textInputLayoutQuestion).visibility =
                    View.VISIBLE

                itemView.findViewById<TextInputEditText>(R.id.editTextQuestion)
                    .setText(itemCard.questionText)
                // Places the cursor at the end of the restored text; for "abc" the selection index
                // is 3.
                itemView.findViewById<TextInputEditText>(R.id.editTextQuestion)
                    .setSelection(itemView.findViewById<TextInputEditText>(R.id.editTextQuestion).text!!.length)
                // Answer Details
                itemView.findViewById<TextInputLayout>(R.id.textInputLayoutAnswer).visibility =
                    View.INVISIBLE

                // The warning follows the item's isQuestionValid flag, not the current field
                // contents.
                if (itemCard.isQuestionValid) {
                    showEmptyStatus(false, itemView.findViewById<TextInputEditText>(R.id.editTextQuestion))
                } else {
                    showEmptyStatus(true, itemView.findViewById<TextInputEditText>(R.id.editTextQuestion))
                }

            } else {

                AccessibilityUtil.fireAccessibilityTalkBackEvent(
                    activityMultiCardCreation,
                    itemView.findViewById<Button>(R.id.buttonAnswer),
                    "Answer Selected"
                );

                //Answer Details
                selectedButton = itemView.findViewById<Button>(R.id.buttonAnswer)
                unselectedButton = itemView.findViewById<Button>(R.id.buttonQuestion)
                if (isNeedFocus) {
                    itemView.findViewById<TextInputEditText>(R.id.editTextAnswer).requestFocus()
                }


                // Loads the stored answer into the field each time this side is shown, because the
                // view may last have held another item's text.
                itemView.findViewById<TextInputEditText>(R.id.editTextAnswer)
                    .setText(itemCard.answerText)
                itemView.findViewById<TextInputEditText>(R.id.editTextAnswer)
                    .setSelection(itemView.findViewById<TextInputEditText>(R.id.editTextAnswer).text!!.length)




                // Question Details
                itemView.findViewById<TextInputLayout>(R.id.textInputLayoutQuestion).visibility =
                    View.INVISIBLE


                itemView.findViewById<TextInputLayout>(R.id.textInputLayoutAnswer).visibility =
                    View.VISIBLE

                // The warning follows the item's isAnswerValid flag, not the current field
                // contents.
                if (itemCard.isAnswerValid) {
                    showEmptyStatus(false, itemView.findViewById<TextInputEditText>(R.id.editTextAnswer))
                } else {
                    showEmptyStatus(true, itemView.findViewById<TextInputEditText>(R.id.editTextAnswer))
                }


            }

            // The active toggle gets the accent fill with white text; the other gets the white
            // ripple background with accent text.
            selectedButton.setBackgroundColor(
                ContextCompat.getColor(
                    activityMultiCardCreation,
                    R.color.color_accent
                )
            )
            selectedButton.setTextColor(ContextCompat.getColor(activityMultiCardCreation, R.color.white))


            unselectedButton.setBackground(
                ContextCompat.getDrawable(
                    activityMultiCardCreation,
                    R.drawable.drawable_ripple_button_background_white
                )
            )
            unselectedButton.setTextColor(ContextCompat.getColor(activityMultiCardCreation, R.color.color_accent))


        }

        /**
         * Both fields share one warning icon and label, so only the visible field decides whether
         * they show. The passed field is also tinted red when empty and gray otherwise.
         */
        private fun showEmptyStatus(isEmpty: Boolean, editText: View) {
            if (isEmpty) {

                itemView.findViewById<ImageView>(R.id.imageViewFiledEmpty).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.textViewFiledEmpty).visibility =
                    View.VISIBLE

                ViewCompat.setBackgroundTintList(
                    editText,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            activityMultiCardCreation,
                            R.color.color_field_empty_red
                        )
                    )
                )


            } else {

                itemView.findViewById<ImageView>(R.id.imageViewFiledEmpty).visibility =
                    View.GONE
                itemView.findViewById<TextView>(R.id.textViewFiledEmpty).visibility =
                    View.GONE
                ViewCompat.setBackgroundTintList(
                    editText,
                    ColorStateList.valueOf(
                        ContextCompat.getColor(
                            activityMultiCardCreation,
                            R.color.gray_active_icon
                        )
                    )
                )

            }
        }
    }


    /**
     * The upload row ignores the item's data; bind only wires its button to ask the activity to
     * start a file upload.
     */
    class UploadViewHolder(itemview: View, var activityMultiCardCreation: ActivityMultiCardCreation) :
        RecyclerView.ViewHolder(itemview) {

        fun bind(cardItem: ItemCard) {

            itemView.findViewById<Button>(R.id.buttonSave).setOnClickListener {
                activityMultiCardCreation.promptFileUpload();
            }

        }
    }


}
